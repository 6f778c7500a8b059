package app.telemetry;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Reads the active network from the platform's connectivity service.
 */
public final class DataSource {
    public final ConnectivityManager connectivityManager;

    public DataSource(Context context) {
        this.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Null when no network is connected.
     */
    @SuppressWarnings("deprecation")
    public final ConnectionSnapshot getSnapshot() {
        if (connectivityManager == null) {
            return null;
        }
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return null;
        }
        return new ConnectionSnapshot(info.getType(), info.getTypeName(), connectivityManager.isActiveNetworkMetered());
    }
}
