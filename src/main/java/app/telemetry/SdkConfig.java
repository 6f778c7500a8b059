package app.telemetry;

import android.content.Context;

import java.io.File;

/**
 * What LogManager needs to keep the SDK's log: its files under the app's files folder, the
 * deployment key and versions written into the device info, and where packed logs are uploaded.
 * Diagnostics keeps one log session per key.
 */
public final class SdkConfig {
    /** Where packed logs go; a run or a test points it at its own server. */
    public static volatile String uploadEndpoint = "https://logs.example/upload";

    public final Context context;
    public final String key = "TNATLogs";
    public final String deploymentKey;
    public final String sdkVersion;
    public final String dbVersion;
    public final String gpsVersion;
    public final String endpoint;
    public final File logDir;
    public final File logFile;
    public final File deviceInfoFile;
    /** When these settings were made; the triggers registered under them are stamped with it. */
    public volatile long lastUpdated = System.currentTimeMillis();

    public SdkConfig(Context context, String deploymentKey, String dbVersion, String sdkVersion) {
        this.context = context;
        this.deploymentKey = deploymentKey;
        this.dbVersion = dbVersion;
        this.sdkVersion = sdkVersion;
        this.gpsVersion = playServicesVersion(context);
        this.endpoint = uploadEndpoint;
        this.logDir = new File(context.getFilesDir(), key);
        this.logFile = new File(logDir, "tlog_" + key);
        this.deviceInfoFile = new File(logDir, "tdevice_" + key);
    }

    /** The installed Google Play services version, or null where there is none. */
    public static String playServicesVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo("com.google.android.gms", 0).versionName;
        } catch (Exception e) {
            return null;
        }
    }
}
