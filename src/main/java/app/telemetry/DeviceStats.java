package app.telemetry;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;

/**
 * Memory, storage and battery readings for the SDK's device and passive rows. Values that cannot
 * be read are -32768.
 */
public final class DeviceStats {

    /**
     * "MEMORY_TOTAL" and "MEMORY_FREE" in bytes.
     */
    public static Bundle getMemoryInfo(Context context) {
        Bundle bundle = new Bundle();
        long total = -32768;
        long free = -32768;
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
                am.getMemoryInfo(info);
                total = info.totalMem;
                free = info.availMem;
            }
        } catch (Exception e) {
            Diagnostics.logMessage(LogLevel.WARNING.low, "TUDeviceStats", "Memory info failed", e);
        }
        bundle.putLong("MEMORY_TOTAL", total);
        bundle.putLong("MEMORY_FREE", free);
        return bundle;
    }

    /**
     * The data partition's total and free bytes, in that order.
     */
    public static long[] getStorageInfo(Context context) {
        try {
            StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
            return new long[]{stat.getTotalBytes(), stat.getAvailableBytes()};
        } catch (Exception e) {
            Diagnostics.logMessage(LogLevel.WARNING.low, "TUDeviceStats", "Storage info failed", e);
            return new long[]{-32768, -32768};
        }
    }

    /**
     * "BATTERY_LEVEL" (percent), "BATTERY_STATE" (a BatteryState code) and "BATTERY_TEMPERATURE"
     * (tenths of a degree Celsius), from the last battery broadcast.
     */
    public static Bundle getBatteryInfo(Context context) {
        Bundle bundle = new Bundle();
        double level = -32768;
        int state = BatteryState.TUDeviceBatteryStateUnknown.getValue();
        int temperature = -32768;
        try {
            Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (battery != null) {
                int raw = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                if (raw >= 0 && scale > 0) {
                    level = raw * 100.0 / scale;
                }
                switch (battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1)) {
                    case BatteryManager.BATTERY_STATUS_CHARGING:
                        state = BatteryState.TUDeviceBatteryStateCharging.getValue();
                        break;
                    case BatteryManager.BATTERY_STATUS_DISCHARGING:
                        state = BatteryState.TUDeviceBatteryStateDischarging.getValue();
                        break;
                    case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                        state = BatteryState.TUDeviceBatteryStateNotCharging.getValue();
                        break;
                    case BatteryManager.BATTERY_STATUS_FULL:
                        state = BatteryState.TUDeviceBatteryStateFull.getValue();
                        break;
                    default:
                        break;
                }
                temperature = battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -32768);
            }
        } catch (Exception e) {
            Diagnostics.logMessage(LogLevel.WARNING.low, "TUDeviceStats", "Battery info failed", e);
        }
        bundle.putDouble("BATTERY_LEVEL", level);
        bundle.putInt("BATTERY_STATE", state);
        bundle.putInt("BATTERY_TEMPERATURE", temperature);
        return bundle;
    }
}
