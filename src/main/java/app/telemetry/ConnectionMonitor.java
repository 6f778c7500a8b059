package app.telemetry;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Follows the device's connection: on each gain or loss of the default network it records the
 * connection now current (type -1 when there is none) and hands it to its listeners. It asks the
 * network callbacks for these changes once its first listener is added.
 */
public final class ConnectionMonitor implements ConnectivityProvider.BooleanListener {
    public final ConnectivityProvider provider;
    public final CellularListener callbacks;
    public final ElapsedClock clock;
    public final List<ConnectionEventListener> listeners = new ArrayList<>();

    public interface ConnectionEventListener {
        void onConnectivityChanged(DeviceConnection connection);
    }

    public ConnectionMonitor(ConnectivityProvider provider, CellularListener callbacks, ElapsedClock clock) {
        this.provider = provider;
        this.callbacks = callbacks;
        this.clock = clock;
    }

    public final void addListener(ConnectionEventListener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
        callbacks.onAdd(this);
    }

    @Override
    public final void onChanged(boolean connected) {
        DeviceConnection connection = new DeviceConnection(UUID.randomUUID().toString(), provider.getLinkType(),
                provider.getTransport(), clock.currentTimeMillis(), null, null, null, provider.isRoaming(), null,
                null, null, null, null);
        List<ConnectionEventListener> copy;
        synchronized (listeners) {
            copy = new ArrayList<>(listeners);
        }
        for (ConnectionEventListener listener : copy) {
            listener.onConnectivityChanged(connection);
        }
    }
}
