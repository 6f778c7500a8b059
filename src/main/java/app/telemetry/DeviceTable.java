package app.telemetry;

import android.content.ContentValues;
import android.os.Build;

public final class DeviceTable {
    public static final String TABLE_NAME;

    static {
        String failedTable = DbTables.failedTable;
        TABLE_NAME = "Device";
    }

    public static ContentValues buildDeviceValues(final String buildFingerprint, final String deviceId, final long currentTimeZoneOffset, final long timezoneChangeTime, final String timezoneName, final long systemUptimeMillis, final long batteryHealth, final String manufacturer, final String model, final String fingerprint, final String cpuTemp, final String product, final String displayHeight, final String displayWidth, final int securityPatch, final String bootloader, final int cpuCount, final String radioVersion, final long totalRamBytes, final String kernelVersion, final String device, final String board, final int processor, final int hardware, final int celsiusTemp, final String serialNumber, final int celsiusTemp2, final String tags, final String releaseType, final String host, final int codename, final String totalMemoryBytes, final String freeMemoryBytes, final String sdkVersion, final String deviceType, final int baseOs, final int previewSdk, final String incremental, final String securityLevel, final String cpuCores, final String motherboardId, final String deviceInfo, final String release, final int tac, final int timeRcdr, final String libVersionKey)
    {
        // D0, D1 and TD53 come from the running device's Build fields, while TD13, TD14 and the
        // other TD columns take the caller's arguments, so the two sets can differ.
        final String manufacturer2 = Build.MANUFACTURER;
        final String model2 = Build.MODEL;
        final int sdkInt = Build.VERSION.SDK_INT;
        final ContentValues values = new ContentValues();
        // The first parameter is stored under UID despite its name.
        values.put("UID", buildFingerprint);
        values.put("D0", manufacturer2);
        values.put("D1", model2);
        values.put("D3", deviceId);
        // T7 and T8 are fixed values, not taken from the arguments.
        values.put("T7", "12.3.6");
        values.put("T8", Integer.valueOf(17));
        values.put("T9", currentTimeZoneOffset);
        values.put("CD", timezoneChangeTime);
        values.put("TD10", timezoneName);
        values.put("TD11", systemUptimeMillis);
        values.put("TD12", batteryHealth);
        values.put("TD13", manufacturer);
        values.put("TD14", model);
        values.put("TD16", fingerprint);
        values.put("TD17", cpuTemp);
        values.put("TD18", product);
        values.put("TD19", displayHeight);
        values.put("TD20", displayWidth);
        values.put("TD21", securityPatch);
        values.put("TD22", bootloader);
        values.put("TD23", cpuCount);
        values.put("TD24", radioVersion);
        values.put("TD25", totalRamBytes);
        values.put("TD26", kernelVersion);
        values.put("TD27", device);
        values.put("TD28", board);
        values.put("TD29", processor);
        values.put("TD30", hardware);
        values.put("TD31", celsiusTemp);
        values.put("TD32", serialNumber);
        values.put("TD33", celsiusTemp2);
        values.put("TD34", tags);
        values.put("TD35", releaseType);
        values.put("TD36", host);
        // TD37 is always 1 regardless of input.
        values.put("TD37", 1);
        values.put("TD38", codename);
        values.put("TD39", totalMemoryBytes);
        values.put("TD40", freeMemoryBytes);
        values.put("TD41", sdkVersion);
        values.put("TD42", deviceType);
        values.put("TD43", baseOs);
        values.put("TD44", previewSdk);
        values.put("TD45", incremental);
        values.put("TD46", securityLevel);
        values.put("TD47", cpuCores);
        values.put("TD48", motherboardId);
        values.put("TD49", deviceInfo);
        values.put("TD50", release);
        values.put("TD51", tac);
        values.put("TD52", timeRcdr);
        values.put("TD53", sdkInt);
        values.put("TD54", libVersionKey);
        return values;
    }
}
