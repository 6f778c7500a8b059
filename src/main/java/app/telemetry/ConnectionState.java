package app.telemetry;

/**
 * Whether the device has a usable network.
 */
public enum ConnectionState {
    CONNECTED,
    DISCONNECTED,
    // the platform gave no answer (no active network, no capabilities)
    UNKNOWN
}
