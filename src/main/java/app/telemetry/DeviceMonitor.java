package app.telemetry;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Watches the device's memory: work that needs memory is allowed only while the system is not
 * low on it.
 */
public abstract class DeviceMonitor {
    public final Context context;
    public final ActivityManager activityManager;
    public final KeySet keySet;
    public final AesStringCipher stringCipher;

    public DeviceMonitor(Context context, ActivityManager activityManager, KeySet keySet, AesStringCipher stringCipher) {
        this.context = context;
        this.activityManager = activityManager;
        this.keySet = keySet;
        this.stringCipher = stringCipher;
    }

    public final boolean isAllowed() {
        if (activityManager == null) {
            return true;
        }
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return !memoryInfo.lowMemory;
    }
}
