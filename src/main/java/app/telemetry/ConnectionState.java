package app.telemetry;

/**
 * Whether the device has a usable network.
 */
public enum ConnectionState {
    CONNECTED,
    DISCONNECTED,
    // the platform gave no answer (no active network, no capabilities)
    UNKNOWN;

    /** The scan type a connected-state condition reports: CONNECTED, or DISCONNECTED for the others. */
    public final ScanType toScanType() {
        return this == CONNECTED ? ScanType.CONNECTED : ScanType.DISCONNECTED;
    }
}
