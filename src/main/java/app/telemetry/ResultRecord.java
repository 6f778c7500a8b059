/*
 * Mutable record of one connection reading: cell identity and signal values, Wi-Fi details, byte
 * counters, SIM and subscription text, status codes and flags. Status enums are kept as their
 * integer values and list-like data as text. The ConnectionInfo constructor seeds defaults, copies
 * the base fields, then applies the cell-side fields for a FullConnectionInfo, the Wi-Fi fields
 * for a PartialConnectionInfo, or reset for a plain reading of UNKNOWN type. Each of reset and the
 * apply methods rewrites a fixed subset of fields and leaves the rest, so the order of calls
 * decides which values remain.
 */
package app.telemetry;

/**
 * Запись результата соединения.
 */
public final class ResultRecord {
    public ConnectionType connectionType;
    /**
     * Holds NetworkType's rep number rather than the enum; the ConnectionInfo constructor and
     * reset both set NetworkType.UNKNOWN's number.
     */
    public int networkType;
    public String operatorName;
    /**
     * The ConnectionInfo constructor gives long fields such as timestamp, cellId and the byte
     * counters -16384, while reset gives them -32768; a check for one of these values will not
     * match the other.
     */
    public long timestamp;
    public long cellId;
    public int areaCode;
    public String ssid;
    public String bssid;
    public long rxBytes;
    public long txBytes;
    public String mcc;
    public String mnc;
    public int simSlot;
    public int signalStrength;
    public int signalLevel;
    public int wifiSignal;
    public int asuLevel;
    public int signalQuality;
    public int signalToNoise;
    public int timingAdvance;
    public String networkOperator;
    public String simOperator;
    public int wifiStandard;
    /**
     * Status fields such as roamingState, wifiStandard and permissionState store the int from
     * their enum's getValue; the ConnectionInfo constructor starts them at NOT_PERFORMED, reset at
     * UNKNOWN or ERROR.
     */
    public int roamingState;
    public int permissionState;
    /**
     * List-like text fields such as neighborCells, bands, channels, subscriptions and simSlots get
     * "[]" from both constructors and from reset.
     */
    public String neighborCells;
    public String bands;
    public int wifiSecurity;
    public String channels;
    public String wifiCapabilities;
    public String subscriptions;
    public int dualSimState;
    public String simSlots;
    public int wifiBand;
    public int carrierAggregation;
    public int volteState;
    public String activeSims;
    /**
     * metered, restricted and vpnActive are set false by both constructors and are written by
     * neither reset nor any apply method.
     */
    public boolean metered;
    public boolean restricted;
    public boolean vpnActive;
    public int nrState;
    /** What led to the record (start, archive, export); set by AutomatedCollection before its insert. */
    public boolean fromStart;
    /**
     * Neither constructor assigns the three trigger flags, so they start at Java's default false.
     */
    public boolean afterArchive;
    public boolean afterExport;

    /**
     * Stores every argument as given, with no null or range checks; the argument order puts
     * roamingState before wifiStandard, unlike the field order.
     */
    public ResultRecord(ConnectionType connectionType, int networkType, String operatorName, long timestamp, long cellId, int areaCode, String ssid, String bssid, long rxBytes, long txBytes, String mcc, String mnc, int simSlot, int signalStrength, int signalLevel, int wifiSignal, int asuLevel, int signalQuality, int signalToNoise, int timingAdvance, String networkOperator, String simOperator, int roamingState, int wifiStandard, int permissionState, String neighborCells, String bands, int wifiSecurity, String channels, String wifiCapabilities, String subscriptions, int dualSimState, String simSlots, int wifiBand, int carrierAggregation, int volteState, String activeSims, int nrState) {
        this.connectionType = ConnectionType.UNKNOWN;
        this.networkType = NetworkType.UNKNOWN.getRepNumber();
        this.operatorName = "-16384";
        long unset = -16384;
        this.timestamp = unset;
        this.cellId = unset;
        this.areaCode = -16384;
        this.ssid = "-16384";
        this.bssid = "-16384";
        this.rxBytes = unset;
        this.txBytes = unset;
        this.mcc = "-16384";
        this.mnc = "-16384";
        this.simSlot = -16384;
        this.signalStrength = -16384;
        this.signalLevel = -16384;
        this.wifiSignal = -16384;
        this.asuLevel = -16384;
        this.signalQuality = -16384;
        this.signalToNoise = -16384;
        this.timingAdvance = -16384;
        this.networkOperator = "-16384";
        this.simOperator = "-16384";
        this.wifiStandard = WifiStandard.NOT_PERFORMED.getValue();
        this.roamingState = RoamingState.NOT_PERFORMED.getValue();
        this.permissionState = PermissionState.NOT_PERFORMED.getValue();
        this.neighborCells = "[]";
        this.bands = "[]";
        this.wifiSecurity = WifiSecurity.NOT_PERFORMED.getValue();
        this.channels = "[]";
        this.wifiCapabilities = "-16384";
        this.subscriptions = "[]";
        this.dualSimState = DualSimState.NOT_PERFORMED.getValue();
        this.simSlots = "[]";
        this.wifiBand = WifiBand.NOT_PERFORMED.getValue();
        this.carrierAggregation = CarrierAggregation.NOT_PERFORMED.getValue();
        this.volteState = VolteState.NOT_PERFORMED.getValue();
        this.activeSims = Defaults.fill(1, String.valueOf(SimState.NOT_PERFORMED.getValue()));
        NrState.NOT_PERFORMED.getValue();
        this.metered = false;
        this.restricted = false;
        this.vpnActive = false;
        // Each argument from here replaces the value written above, so only metered, restricted
        // and vpnActive keep the values set above.
        this.connectionType = connectionType;
        this.networkType = networkType;
        this.operatorName = operatorName;
        this.timestamp = timestamp;
        this.cellId = cellId;
        this.areaCode = areaCode;
        this.ssid = ssid;
        this.bssid = bssid;
        this.rxBytes = rxBytes;
        this.txBytes = txBytes;
        this.mcc = mcc;
        this.mnc = mnc;
        this.simSlot = simSlot;
        this.signalStrength = signalStrength;
        this.signalLevel = signalLevel;
        this.wifiSignal = wifiSignal;
        this.asuLevel = asuLevel;
        this.signalQuality = signalQuality;
        this.signalToNoise = signalToNoise;
        this.timingAdvance = timingAdvance;
        this.networkOperator = networkOperator;
        this.simOperator = simOperator;
        this.roamingState = roamingState;
        this.wifiStandard = wifiStandard;
        this.permissionState = permissionState;
        this.neighborCells = neighborCells;
        this.bands = bands;
        this.wifiSecurity = wifiSecurity;
        this.channels = channels;
        this.wifiCapabilities = wifiCapabilities;
        this.subscriptions = subscriptions;
        this.dualSimState = dualSimState;
        this.simSlots = simSlots;
        this.wifiBand = wifiBand;
        this.carrierAggregation = carrierAggregation;
        this.volteState = volteState;
        this.activeSims = activeSims;
        this.nrState = nrState;
    }

    /**
     * Rewrites measurement fields to -32768 or "[]" and status fields to UNKNOWN or ERROR codes.
     * It leaves connectionType, timestamp, simSlot, metered, restricted, vpnActive and the trigger
     * flags alone, but does overwrite subscriptions and activeSims even after applyBase copied
     * them.
     */
    public final void reset() {
        ssid = "-32768";
        bssid = "-32768";
        long missing = -32768;
        rxBytes = missing;
        txBytes = missing;
        wifiSignal = -32768;
        operatorName = "-32768";
        cellId = missing;
        areaCode = -32768;
        mcc = "-32768";
        mnc = "-32768";
        signalStrength = -32768;
        asuLevel = -32768;
        signalLevel = -32768;
        signalQuality = -32768;
        signalToNoise = -32768;
        networkType = NetworkType.UNKNOWN.getRepNumber();
        timingAdvance = -32768;
        networkOperator = "-32768";
        simOperator = "-32768";
        // Roaming, Wi-Fi standard and permission fall back to UNKNOWN, while the remaining status
        // fields below use ERROR.
        roamingState = RoamingState.UNKNOWN.getValue();
        wifiStandard = WifiStandard.UNKNOWN.getValue();
        permissionState = PermissionState.UNKNOWN.getValue();
        neighborCells = "[]";
        bands = "[]";
        wifiSecurity = WifiSecurity.ERROR.getValue();
        channels = "[]";
        wifiCapabilities = "-32768";
        subscriptions = "[]";
        dualSimState = DualSimState.ERROR.getValue();
        simSlots = "[]";
        wifiBand = WifiBand.ERROR.getValue();
        carrierAggregation = CarrierAggregation.ERROR.getValue();
        // activeSims is text built by Defaults.fill from the SimState code, the same way the
        // constructors build it from NOT_PERFORMED.
        activeSims = Defaults.fill(1, String.valueOf(SimState.ERROR.getValue()));
        nrState = NrState.ERROR.getValue();
        volteState = VolteState.ERROR.getValue();
    }

    /**
     * Copies the cell-side fields: network type, operator and cell identity, signal metrics, SIM
     * operators, neighbor cells, bands, channels and SIM and radio states. Wi-Fi fields, byte
     * counters and base fields keep their previous values.
     */
    public final void applyFull(FullConnectionInfo fullConnectionInfo) {
        networkType = fullConnectionInfo.networkType;
        operatorName = fullConnectionInfo.operatorName;
        cellId = fullConnectionInfo.cellId;
        areaCode = fullConnectionInfo.areaCode;
        mcc = fullConnectionInfo.mcc;
        mnc = fullConnectionInfo.mnc;
        signalStrength = fullConnectionInfo.signalStrength;
        asuLevel = fullConnectionInfo.asuLevel;
        signalLevel = fullConnectionInfo.signalLevel;
        signalQuality = fullConnectionInfo.signalQuality;
        signalToNoise = fullConnectionInfo.signalToNoise;
        timingAdvance = fullConnectionInfo.timingAdvance;
        networkOperator = fullConnectionInfo.networkOperator;
        simOperator = fullConnectionInfo.simOperator;
        // roamingState arrives as an enum and is stored as its getValue int, while the other
        // states are assigned directly; permissionState is also written by applyPartial, so
        // whichever apply runs last decides it.
        roamingState = fullConnectionInfo.roamingState.getValue();
        permissionState = fullConnectionInfo.permissionState;
        neighborCells = fullConnectionInfo.neighborCells;
        bands = fullConnectionInfo.bands;
        channels = fullConnectionInfo.channels;
        dualSimState = fullConnectionInfo.dualSimState;
        simSlots = fullConnectionInfo.simSlots;
        carrierAggregation = fullConnectionInfo.carrierAggregation;
        nrState = fullConnectionInfo.nrState;
        volteState = fullConnectionInfo.volteState;
    }

    /**
     * Copies the fields every ConnectionInfo has; the ConnectionInfo constructor calls this first,
     * and of its later steps only reset overwrites any of these, namely subscriptions and
     * activeSims.
     */
    public final void applyBase(ConnectionInfo connectionInfo) {
        connectionType = connectionInfo.connectionType;
        timestamp = connectionInfo.timestamp;
        simSlot = connectionInfo.simSlot;
        subscriptions = connectionInfo.subscriptions;
        activeSims = connectionInfo.activeSims;
    }

    /**
     * Copies the Wi-Fi fields (SSID, BSSID, signal, standard, security, capabilities, band) plus
     * permissionState; cell fields keep their previous values.
     */
    public final void applyPartial(PartialConnectionInfo partialConnectionInfo) {
        ssid = partialConnectionInfo.ssid;
        bssid = partialConnectionInfo.bssid;
        wifiSignal = partialConnectionInfo.wifiSignal;
        wifiStandard = partialConnectionInfo.wifiStandard;
        permissionState = partialConnectionInfo.permissionState;
        wifiSecurity = partialConnectionInfo.wifiSecurity;
        wifiCapabilities = partialConnectionInfo.wifiCapabilities;
        wifiBand = partialConnectionInfo.wifiBand;
    }

    /**
     * Создаёт запись по информации о соединении.
     * @param connectionInfo - объект информации о соединении
     */
    public ResultRecord(ConnectionInfo connectionInfo) {
        // Starts the fields other than the trigger flags at -16384, "[]", a NOT_PERFORMED code,
        // UNKNOWN type or false, so a field that no later step writes still holds a defined value.
        connectionType = ConnectionType.UNKNOWN;
        networkType = NetworkType.UNKNOWN.getRepNumber();
        operatorName = "-16384";
        long unset = -16384;
        timestamp = unset;
        cellId = unset;
        areaCode = -16384;
        ssid = "-16384";
        bssid = "-16384";
        rxBytes = unset;
        txBytes = unset;
        mcc = "-16384";
        mnc = "-16384";
        simSlot = -16384;
        signalStrength = -16384;
        signalLevel = -16384;
        wifiSignal = -16384;
        asuLevel = -16384;
        signalQuality = -16384;
        signalToNoise = -16384;
        timingAdvance = -16384;
        networkOperator = "-16384";
        simOperator = "-16384";
        wifiStandard = WifiStandard.NOT_PERFORMED.getValue();
        roamingState = RoamingState.NOT_PERFORMED.getValue();
        permissionState = PermissionState.NOT_PERFORMED.getValue();
        neighborCells = "[]";
        bands = "[]";
        wifiSecurity = WifiSecurity.NOT_PERFORMED.getValue();
        channels = "[]";
        wifiCapabilities = "-16384";
        subscriptions = "[]";
        dualSimState = DualSimState.NOT_PERFORMED.getValue();
        simSlots = "[]";
        wifiBand = WifiBand.NOT_PERFORMED.getValue();
        carrierAggregation = CarrierAggregation.NOT_PERFORMED.getValue();
        volteState = VolteState.NOT_PERFORMED.getValue();
        activeSims = Defaults.fill(1, String.valueOf(SimState.NOT_PERFORMED.getValue()));
        nrState = NrState.NOT_PERFORMED.getValue();
        metered = false;
        restricted = false;
        vpnActive = false;
        // Base fields are copied before the type-specific step so that step's writes win; reset in
        // particular replaces subscriptions and activeSims.
        applyBase(connectionInfo);
        // FullConnectionInfo is tested before PartialConnectionInfo, so an object matching both
        // gets only applyFull.
        if (connectionInfo instanceof FullConnectionInfo) {
            applyFull((FullConnectionInfo) connectionInfo);
        } else if (connectionInfo instanceof PartialConnectionInfo) {
            applyPartial((PartialConnectionInfo) connectionInfo);
        } else if (connectionInfo.getConnectionType() == ConnectionType.UNKNOWN) {
            reset();
        }
    }

}
