package app.telemetry;

/**
 * A cellular connection: network, serving cell, signal and SIM details. Unset values keep the
 * -16384 "not performed" marker, lists "[]".
 */
public final class FullConnectionInfo extends ConnectionInfo {
    public int networkType = NetworkType.UNKNOWN.getRepNumber();
    public String operatorName = "-16384";
    public long cellId = -16384;
    public int areaCode = -16384;
    public String mcc = "-16384";
    public String mnc = "-16384";
    public int signalStrength = -16384;
    public int asuLevel = -16384;
    public int signalLevel = -16384;
    public int signalQuality = -16384;
    public int signalToNoise = -16384;
    public int timingAdvance = -16384;
    public String networkOperator = "-16384";
    public String simOperator = "-16384";
    public RoamingState roamingState = RoamingState.NOT_PERFORMED;
    public int permissionState = PermissionState.NOT_PERFORMED.getValue();
    public String neighborCells = "[]";
    public String bands = "[]";
    public String channels = "[]";
    public int dualSimState = DualSimState.NOT_PERFORMED.getValue();
    public String simSlots = "[]";
    public int carrierAggregation = CarrierAggregation.NOT_PERFORMED.getValue();
    public int nrState = NrState.NOT_PERFORMED.getValue();
    public int volteState = VolteState.NOT_PERFORMED.getValue();

    public FullConnectionInfo(ConnectionType connectionType, long timestamp, int simSlot, String subscriptions, String activeSims) {
        super(connectionType, timestamp, simSlot, subscriptions, activeSims);
    }
}
