package app.telemetry;

/**
 * A Wi-Fi connection: the access point, its signal, standard, security and band. Unset values
 * keep the -16384 "not performed" marker.
 */
public final class PartialConnectionInfo extends ConnectionInfo {
    public String ssid = "-16384";
    public String bssid = "-16384";
    public int wifiSignal = -16384;
    public int wifiStandard = WifiStandard.NOT_PERFORMED.getValue();
    public int permissionState = PermissionState.NOT_PERFORMED.getValue();
    public int wifiSecurity = WifiSecurity.NOT_PERFORMED.getValue();
    public String wifiCapabilities = "-16384";
    public int wifiBand = WifiBand.NOT_PERFORMED.getValue();

    public PartialConnectionInfo(ConnectionType connectionType, long timestamp, int simSlot, String subscriptions, String activeSims) {
        super(connectionType, timestamp, simSlot, subscriptions, activeSims);
    }
}
