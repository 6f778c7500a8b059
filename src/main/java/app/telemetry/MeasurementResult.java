/*
 * Mutable record of one network measurement: test identity and status, radio, cell and Wi-Fi
 * readings, latency, throughput, DNS, page-load and traceroute outcomes, plus passive device
 * state. Fields that no test fills keep the sentinel markers set by their initializers and the
 * constructor, so readers can tell absent data from a real zero. validateValue folds stray
 * negative readings into the unavailable marker. setDeviceLabel stores a network label only when
 * the collector's settings allow it for the current connection kind.
 */
package app.telemetry;

import android.telephony.ServiceState;

import com.cyleren.sdk.framework.SdkState;
import com.cyleren.sdk.framework.TestResult;

import java.util.List;

public final class MeasurementResult {
    /**
     * Fields from here to earfcn that have no initializer start at Java's default of 0, null or
     * false, not at a sentinel, so a 0 there can also mean the field was never set.
     */
    public int testType;
    public int testStatus;
    public int errorCode;
    // The CollectionTrigger value the row was taken for.
    public int retryCount;
    public int serverPort;
    public int packetCount;
    public String serverAddress;
    public int packetsSent;
    public int packetsReceived;
    public double packetLoss;
    public int sampleCount;
    public long startTime;
    public String testId;
    public long endTime;
    public int networkType;
    public int dataNetworkType;
    public List<CellInfoRecord> cellInfoWithTest;
    public TestResult testResult;
    public ConnectionInfo2 connectionInfo;
    public NetworkTestResult throughputInfo;
    public NrCellDetails nrCellDetails;
    public WifiParams wifiParams;
    public long bytesSent;
    public long bytesReceived;
    public long durationMillis;
    public long timeToFirstByte;
    public long systemAbsoluteTimeBegin;
    public int connectionType;
    public long systemAbsoluteTimeEnd;
    public int signalStrength;
    public String channel;
    public int linkSpeed;
    public int rsrp;
    public int rsrq;
    public int rssi;
    public int sinr;
    public int cqi;
    public ServiceState servicestateNew;
    public int mcc;
    public int mnc;
    public int lac;
    public int cid;
    public int pci;
    public int earfcn;
    public boolean finished = false;
    public boolean from_server = false;
    /**
     * Each instance gets its own session id and creation time as it is built, because field
     * initializers run before the constructor body.
     */
    public String sessionId = IdGenerator.generate();
    public long creationTime = TimeProvider.now();
    public long latencyMin;
    public long latencyMax;
    public int latencyCount;
    public double latencyAverage;
    public long downloadBytes;
    public long uploadBytes;
    public long downloadDuration;
    public long uploadDuration;
    public long downloadSpeed;
    public long uploadSpeed;
    public long dnsLookupTime;
    public double latencyDeviation;
    public int pageLoadStatus;
    public long pageLoadTime;
    public long pageLoadSize;
    public long firstByteTime;
    public int dnsStatus;
    public String dnsServer;
    public String dnsResults;
    public String tracerouteHops;
    public int tracerouteStatus;
    public String serverResponseStatuses;
    public String serverResponseTimes;
    public String networkConnectionTypeName;
    // Passive-row state (set by AutomatedCollection.insertPassiveTest); unset ones keep -16384.
    public int connectionId = -16384;
    public long localTimestamp = -16384;
    public boolean passiveMode;
    public int locationAccuracy = -16384;
    public int locationProvider = -16384;
    public long txPackets = -16384;
    public long rxPackets = -16384;
    public int voLteState = -16384;
    public int signalQuality = -16384;
    public int appState = -16384;
    public int cellBandwidth = -16384;
    public int nrState = -16384;
    public int hoursSinceBoot = -16384;
    public int minutesSinceBoot = -16384;
    public int dataActivity = -16384;
    public int notificationState = -16384;
    public int channelNumber = -16384;
    public int voiceRegState = -16384;
    public int dataRegState = -16384;
    /**
     * List-like text fields use "[]" as their empty default, while scalar text fields use the
     * string "-16384".
     */
    public String bandwidths = "[]";
    public String serviceStateText = "-16384";
    public int registeredCellCount = -16384;
    public int duplexMode = -16384;
    public int nrFrequencyRange = -16384;
    public int batteryLevel = -16384;
    public int powerSaveMode = -16384;
    public String signalInfo = "[]";
    public int idleMode = -16384;
    public int nrStatus = -16384;
    public String signalSummary = "[]";
    public String nrInfo = "-16384";
    public int standbyBucket = -16384;
    public float lightLevel = -16384;
    public int lightAccuracy = -16384;
    // Active-test state (set by QosTestRunner and QosDbInsertTask).
    public long pauseTime = -16384;
    public long finishExecTime = -16384;
    public boolean skipDetails;
    public boolean isRunning;
    public String tpHistoricals = "[]";
    public String tpHistoryConfig = "[]";
    // Device state filled in by InsertDataHelper.insertQosRow, and the byte deltas of computeDeltas.
    public long firstTxTime = -32768;
    public long firstRxTime = -32768;
    public long lastLocationTime = -32768;
    public long lastCellTime = -32768;
    public double latitude = -32768;
    public int cellTypeCode = -32768;
    public long peakRxTime = -32768;
    public long idleTime = -32768;
    public long bufferTime = -32768;
    public long peakTxTime = -32768;
    public long stallTime = -32768;
    public double averageLatency = -32768;
    public int dataRoamingState = -32768;
    public long startExecTime = -32768;
    public long lastUpdateTime = -32768;
    public int serviceStateCode = -32768;
    /**
     * Final, so the 0 or 1 chosen by the constructor flag never changes afterwards.
     */
    public final int armId;

    public final void setServiceStateText(String text) {
        serviceStateText = text;
    }

    // -32768 marks a value that is unavailable, -16384 one whose test was not performed
    public MeasurementResult(boolean isTwice) {
        // Latency, throughput and DNS-lookup fields start at -32768; the chained assignment stores
        // -32768.0 in latencyAverage and reuses that value for latencyDeviation.
        long l = -32768;
        latencyMin = l;
        latencyMax = l;
        latencyCount = -32768;
        double d = latencyAverage = -32768;
        downloadBytes = l;
        uploadBytes = l;
        downloadDuration = l;
        uploadDuration = l;
        downloadSpeed = l;
        uploadSpeed = l;
        dnsLookupTime = l;
        latencyDeviation = d;
        // Page-load, DNS and traceroute results start with a not-performed status code, their
        // numeric and text fields at -16384, and the DNS results as an empty JSON array text.
        pageLoadStatus = PageLoadStatus.NOT_PERFORMED.code();
        long l1 = -16384;
        pageLoadTime = l1;
        pageLoadSize = l1;
        firstByteTime = l1;
        dnsStatus = DnsStatus.NOT_PERFORMED.code();
        dnsServer = "-16384";
        dnsResults = "[]";
        // Hop and server-response columns are built by Defaults.fill from a count (5 hops, 4
        // responses) and the per-entry not-performed text.
        tracerouteHops = Defaults.fill(5, "-16384");
        tracerouteStatus = TracerouteStatus.NOT_PERFORMED.code();
        serverResponseStatuses = Defaults.fill(4, String.valueOf(ServerResponseStatus.NOT_PERFORMED.code()));
        serverResponseTimes = Defaults.fill(4, "-16384");
        networkConnectionTypeName = "-16384";
        // isTwice true gives armId 1; false gives 0.
        this.armId = (isTwice ? 1 : 0);
    }

    // Negative values other than the "not performed" marker collapse to the "unavailable" marker
    public final long validateValue(long value) {
        // Examples: -5 becomes -32768, -16384 and -32768 stay as they are, and 0 or any positive
        // value passes through unchanged.
        if (value < 0L) {
            if (value != -16384) {
                value = -32768;
            }
        }
        return value;
    }

    /**
     * Reads the current connection through ConnectionInformation.isWifiConnected, passing the
     * collector's ethernetAsWifiEnabled flag, then applies the collector's setting for that
     * connection kind.
     */
    public final void setDeviceLabel(String deviceLabel) {
        boolean isConnected = ConnectionInformation.isWifiConnected(SdkState.appContext, SdkState.getCollector().ethernetAsWifiEnabled);
        // The label is stored when on Wi-Fi with labelOnWifi set, or off Wi-Fi with labelOnMobile
        // set; otherwise networkConnectionTypeName keeps "-16384" or an earlier label. The plain |
        // evaluates both sides, but isConnected makes at most one of them true.
        if ((isConnected && SdkState.getCollector().labelOnWifi) | (!isConnected && SdkState.getCollector().labelOnMobile)) {
            networkConnectionTypeName = deviceLabel;
        }
    }
}
