package app.telemetry;

/**
 * Paired calls register and unregister three kinds of NetworkMonitor listeners.
 */
public interface CellularListener {
    void onAdd(NetworkMonitor.BooleanListener value);

    void onAttach(NetworkMonitor.NetworkAvailableListener value);

    void onDetach(NetworkMonitor.NetworkAvailableListener value);

    void onRemove(NetworkMonitor.BooleanListener value);

    void onCapabilitiesAttach(NetworkMonitor.CapabilitiesListener value);

    void onCapabilitiesDetach(NetworkMonitor.CapabilitiesListener value);
}
