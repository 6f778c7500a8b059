/*
 * Collects details of the running app: package name, version code, target SDK level, the Kotlin
 * runtime version string, and whether the target SDK reaches API level Q or S. The minimum SDK is
 * read only when the given ConnectivityInfo asks for it. The getters re-read their value from
 * PackageUtils whenever the stored field holds -1.
 */
package app.telemetry;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;

public final class DeviceInfo {
    public final Context context;
    public final boolean supportsQ;
    public final boolean supportsS;

    public final String appVersionTag;
    public String packageName;
    /**
     * Holds the package version code from PackageUtils.getVersionCode, not a timestamp.
     */
    public long installTime;
    public int sdkLevel;
    public long lastUpdated;
    // Play services' version code; -1 until it is looked up and found.
    public long playServicesVersion = -1L;
    @SuppressLint("NewApi")
    public final Integer minSdk;

    public DeviceInfo(Context context, ConnectivityInfo connection) {
        this.context = context;
        this.packageName = context.getPackageName();
        this.installTime = PackageUtils.getVersionCode(context);
        this.sdkLevel = PackageUtils.getTargetSdkVersion(context);
        // Both flags test the app's target SDK from getSdkLevel, not the device's running release,
        // and never change after construction.
        this.supportsQ = getSdkLevel() >= Build.VERSION_CODES.Q;
        this.supportsS = getSdkLevel() >= Build.VERSION_CODES.S /*api level 31*/;
        this.lastUpdated = -1;
        this.appVersionTag = kotlin.KotlinVersion.CURRENT.toString();
        // Stays null when shouldReadMinSdk returns false.
        this.minSdk = connection.shouldReadMinSdk() ? Integer.valueOf(context.getApplicationInfo().minSdkVersion) : null;
    }

    public final long getInstallTime() {
        if (installTime == -1L) {
            installTime = PackageUtils.getVersionCode(context);
        }
        return installTime;
    }

    public final int getSdkLevel() {
        if (sdkLevel == -1) {
            sdkLevel = PackageUtils.getTargetSdkVersion(context);
        }
        return sdkLevel;
    }
}
