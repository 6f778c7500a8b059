/*
 * A DeviceMonitor that adds no behavior; its constructor hands the context, activity manager, key
 * set and cipher to the parent unchanged.
 */
package app.telemetry;

import android.app.ActivityManager;
import android.content.Context;

public final class LowMemoryMonitor extends DeviceMonitor {
    public LowMemoryMonitor(Context context, ActivityManager activityManager, KeySet keySet, AesStringCipher stringCipher) {
        super(context, activityManager, keySet, stringCipher);
    }
}
