package app.telemetry;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

public final class PackageUtils {
    public static final long getVersionCode(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // API 28 added the long version code; older releases only expose the int field,
            // widened here so callers always get a long.
            return Build.VERSION.SDK_INT >= 28 ? packageInfo.getLongVersionCode() : (long) packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException | NullPointerException unused) {
            // -1 signals that the own package could not be read, including a null context or
            // package manager.
            return -1L;
        }
    }

    public static final int getTargetSdkVersion(Context context) {
        int targetSdkVersion;
        try {
            // -1 on lookup failure or null, so callers must treat negatives as unknown rather than
            // a real SDK level.
            targetSdkVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException unused) {
            context.getPackageName();
            targetSdkVersion = -1;
        } catch (NullPointerException unused2) {
            targetSdkVersion = -1;
        }
        return targetSdkVersion;
    }
}
