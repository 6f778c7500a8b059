package app.telemetry;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * The host app's package name (cached once read; DEFAULT_VALUE until then) and its label.
 */
public final class HostAppInfo {
    public static final String DEFAULT_VALUE = "-16384";
    public static String packageName = DEFAULT_VALUE;

    /**
     * The app's label, or DEFAULT_VALUE when it cannot be read.
     */
    public static String getAppName(Context context) {
        try {
            ApplicationInfo info = context.getApplicationInfo();
            CharSequence label = context.getPackageManager().getApplicationLabel(info);
            return label == null ? DEFAULT_VALUE : label.toString();
        } catch (Exception e) {
            return DEFAULT_VALUE;
        }
    }
}
