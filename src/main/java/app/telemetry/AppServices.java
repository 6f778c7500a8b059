package app.telemetry;

import android.os.Build;

/**
 * Holds the SDK's one telephony source: the callback-based monitor on API 31 and above, the plain
 * signal reader below.
 */
public final class AppServices {
    private static volatile TelephonyBase instance;

    private AppServices() {
    }

    public static TelephonyBase getInstance() {
        if (instance == null) {
            synchronized (AppServices.class) {
                if (instance == null) {
                    instance = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                            ? new TelephonyStateMonitor() : new SignalStrengthProbe();
                }
            }
        }
        return instance;
    }
}
