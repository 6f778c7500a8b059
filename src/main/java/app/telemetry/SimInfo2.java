package app.telemetry;

import android.annotation.SuppressLint;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;

/**
 * The active network's interface (for example rmnet0 or wlan0), read from its link properties;
 * null without an active network or before API 23.
 */
public final class SimInfo2 {
    public final ConnectivityManager connectivityManager;
    public final ConnectivityInfo release;

    public SimInfo2(ConnectivityManager connectivityManager, ConnectivityInfo release) {
        this.connectivityManager = connectivityManager;
        this.release = release;
    }

    @SuppressLint({"NewApi", "MissingPermission"})
    public final String getInterfaceName() {
        if (connectivityManager == null || !release.hasActiveNetworkApi()) {
            return null;
        }
        try {
            Network network = connectivityManager.getActiveNetwork();
            LinkProperties properties = network != null ? connectivityManager.getLinkProperties(network) : null;
            return properties != null ? properties.getInterfaceName() : null;
        } catch (SecurityException e) {
            return null;
        }
    }
}
