package app.telemetry;

/**
 * Callbacks for adding, removing, attaching and detaching the three kinds of ConnectivityProvider
 * listener, each registration paired with a matching removal.
 */
public interface CellularListener {
    void onAdd(ConnectivityProvider.BooleanListener value);

    void onAttach(ConnectivityProvider.NetworkAvailableListener value);

    void onDetach(ConnectivityProvider.NetworkAvailableListener value);

    void onRemove(ConnectivityProvider.BooleanListener value);

    void onCapabilitiesAttach(ConnectivityProvider.CapabilitiesListener value);

    void onCapabilitiesDetach(ConnectivityProvider.CapabilitiesListener value);
}
