package app.telemetry;

/**
 * What every connection description carries, whatever its kind: the connection type, when it was
 * seen, the SIM slot and the subscriptions. ResultRecord copies these first and then the fields of
 * the cellular (FullConnectionInfo) or Wi-Fi (PartialConnectionInfo) kind.
 */
public abstract class ConnectionInfo {
    public ConnectionType connectionType;
    public long timestamp;
    public int simSlot;
    public String subscriptions;
    public String activeSims;

    protected ConnectionInfo(ConnectionType connectionType, long timestamp, int simSlot, String subscriptions, String activeSims) {
        this.connectionType = connectionType;
        this.timestamp = timestamp;
        this.simSlot = simSlot;
        this.subscriptions = subscriptions;
        this.activeSims = activeSims;
    }

    public final ConnectionType getConnectionType() {
        return connectionType;
    }
}
