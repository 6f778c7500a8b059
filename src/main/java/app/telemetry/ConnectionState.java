package app.telemetry;

/**
 * Whether the device has a usable network.
 */
public enum ConnectionState {
    CONNECTED,
    DISCONNECTED
}
