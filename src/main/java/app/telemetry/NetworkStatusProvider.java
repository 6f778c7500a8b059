/*
 * Reads the active network from the connectivity manager only when the state source grants
 * network-state permission. It reports either that network's type and subtype or whether it is
 * connected. Missing permission, a null manager or no active network give the fallback (-1, -1) or
 * false.
 */
package app.telemetry;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkStatusProvider {
    public final ConnectivityManager connectivityManager;
    public final NetworkStateSource permissionChecker;

    public NetworkStatusProvider(NetworkStateSource permissionChecker2, ConnectivityManager connectivityManager2) {
        this.connectivityManager = connectivityManager2;
        this.permissionChecker = permissionChecker2;
    }

    public final NetworkTypePair getNetworkTypeAndSubtype() {
        NetworkInfo activeNetwork;
        // Without permission or a manager the active network is treated as absent, so the pair
        // becomes (-1, -1).
        if (!this.permissionChecker.hasNetworkStatePermission() || this.connectivityManager == null) {
            activeNetwork = null;
        } else {
            activeNetwork = this.connectivityManager.getActiveNetworkInfo();
        }
        if (activeNetwork == null) {
            return new NetworkTypePair(-1, -1);
        }
        return new NetworkTypePair(activeNetwork.getType(), activeNetwork.getSubtype());
    }

    public final boolean isNetworkConnected() {
        NetworkInfo activeNetwork;
        // Permission is checked up front, so no lookup happens without it.
        if (!this.permissionChecker.hasNetworkStatePermission()) {
            return false;
        }
        if (!this.permissionChecker.hasNetworkStatePermission() || this.connectivityManager == null) {
            activeNetwork = null;
        } else {
            activeNetwork = this.connectivityManager.getActiveNetworkInfo();
        }
        if (activeNetwork == null || !activeNetwork.isConnected()) {
            return false;
        }
        return true;
    }
}
