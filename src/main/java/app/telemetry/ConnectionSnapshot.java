package app.telemetry;

/**
 * The active network an upload goes over.
 */
public final class ConnectionSnapshot {
    public final int type;
    public final String typeName;
    public final boolean metered;

    public ConnectionSnapshot(int type, String typeName, boolean metered) {
        this.type = type;
        this.typeName = typeName;
        this.metered = metered;
    }
}
