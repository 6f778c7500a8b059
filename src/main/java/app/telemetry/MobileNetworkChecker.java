/*
 * Reports whether the active network is of type 0 and connected, and answers false on any failure.
 */
package app.telemetry;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class MobileNetworkChecker {
    @SuppressLint("MissingPermission")
    public static final boolean isMobileNetworkConnected(Context context) {
        try {
            // A missing connectivity service gives false instead of a NullPointerException.
            ConnectivityManager systemService = (ConnectivityManager) context.getSystemService("connectivity");
            if (systemService == null) {
                return false;
            }
            NetworkInfo activeNetworkInfo = systemService.getActiveNetworkInfo();
            if (activeNetworkInfo == null || activeNetworkInfo.getType() != 0 || !activeNetworkInfo.isConnected()) {
                return false;
            }
            return true;
        } catch (Exception e) {
            // Any exception thrown during the lookup is turned into false.
            e.getMessage();
            return false;
        }
    }
}
