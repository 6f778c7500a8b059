/*
 * Base class that owns one ConnectivityManager.NetworkCallback and turns its events into two
 * abstract hooks. A lost network calls onNetworkLost with UiState.Active, and any capability
 * change calls onNetworkAvailable with UiState.Idle. The code that registers getCallback decides
 * which networks are watched.
 */
package app.location;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

public abstract class NetworkStateMonitor2 {
    private final ConnectivityManager.NetworkCallback callback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onLost(Network network) {
            UiState.Active refresh = UiState.Active.INSTANCE;
            onNetworkLost(refresh);
        }

        @Override
        public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
            UiState.Idle refresh = UiState.Idle.INSTANCE;
            onNetworkAvailable(refresh);
        }
    };

    public abstract void onNetworkAvailable(UiState.Idle idle);

    public abstract void onNetworkLost(UiState.Active active);

    public final ConnectivityManager.NetworkCallback getCallback() {
        return this.callback;
    }
}
