package app.telemetry;

import android.annotation.SuppressLint;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the network listeners NetworkStateMonitor hands on and feeds them from one default-network
 * callback, registered while any listener is held and dropped when the last one goes. Available
 * listeners hear of each network gained, boolean listeners of each change in connection (true on
 * gain, false on loss), capabilities listeners of each capabilities change.
 */
public final class NetworkCallbackRegistry implements CellularListener {
    public final ConnectivityManager connectivityManager;
    public final List<ConnectivityProvider.BooleanListener> booleanListeners = new CopyOnWriteArrayList<>();
    public final List<ConnectivityProvider.NetworkAvailableListener> availableListeners = new CopyOnWriteArrayList<>();
    public final List<ConnectivityProvider.CapabilitiesListener> capabilitiesListeners = new CopyOnWriteArrayList<>();
    public ConnectivityManager.NetworkCallback callback;

    public NetworkCallbackRegistry(ConnectivityManager connectivityManager) {
        this.connectivityManager = connectivityManager;
    }

    @Override
    public void onAdd(ConnectivityProvider.BooleanListener value) {
        add(booleanListeners, value);
    }

    @Override
    public void onRemove(ConnectivityProvider.BooleanListener value) {
        booleanListeners.remove(value);
        update();
    }

    @Override
    public void onAttach(ConnectivityProvider.NetworkAvailableListener value) {
        add(availableListeners, value);
    }

    @Override
    public void onDetach(ConnectivityProvider.NetworkAvailableListener value) {
        availableListeners.remove(value);
        update();
    }

    @Override
    public void onCapabilitiesAttach(ConnectivityProvider.CapabilitiesListener value) {
        add(capabilitiesListeners, value);
    }

    @Override
    public void onCapabilitiesDetach(ConnectivityProvider.CapabilitiesListener value) {
        capabilitiesListeners.remove(value);
        update();
    }

    private <T> void add(List<T> listeners, T value) {
        if (value != null && !listeners.contains(value)) {
            listeners.add(value);
        }
        update();
    }

    @SuppressLint({"NewApi", "MissingPermission"})
    private synchronized void update() {
        boolean wanted = !booleanListeners.isEmpty() || !availableListeners.isEmpty() || !capabilitiesListeners.isEmpty();
        if (connectivityManager == null || wanted == (callback != null)) {
            return;
        }
        try {
            if (wanted) {
                callback = new ConnectivityManager.NetworkCallback() {
                    @Override
                    public void onAvailable(Network network) {
                        for (ConnectivityProvider.NetworkAvailableListener listener : availableListeners) {
                            listener.onAvailable(network);
                        }
                        for (ConnectivityProvider.BooleanListener listener : booleanListeners) {
                            listener.onChanged(true);
                        }
                    }

                    @Override
                    public void onLost(Network network) {
                        for (ConnectivityProvider.BooleanListener listener : booleanListeners) {
                            listener.onChanged(false);
                        }
                    }

                    @Override
                    public void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities) {
                        for (ConnectivityProvider.CapabilitiesListener listener : capabilitiesListeners) {
                            listener.onCapabilitiesChanged(network, capabilities);
                        }
                    }
                };
                connectivityManager.registerDefaultNetworkCallback(callback);
            } else {
                connectivityManager.unregisterNetworkCallback(callback);
                callback = null;
            }
        } catch (RuntimeException e) {
            // No network-state permission: the listeners stay held and hear nothing.
            callback = null;
        }
    }
}
