package app.telemetry;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

/**
 * Names the network the device is on now, so a job can tell whether it changed during its run.
 */
public final class NetworkInfoProvider {
    private final ConnectivityManager connectivityManager;

    public NetworkInfoProvider(Context context) {
        this.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** The active network's name, or null when there is none. */
    public String currentNetwork() {
        Network network = connectivityManager != null ? connectivityManager.getActiveNetwork() : null;
        return network != null ? network.toString() : null;
    }
}
