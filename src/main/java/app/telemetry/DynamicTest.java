package app.telemetry;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * One QoS test configuration: the conditions under which it may run (operator, SSID, location and
 * network type filters, minimum delta and monthly quota) and the throughput and server response
 * parameters it runs with. Built by ConfigurationContainer.parseQoSConfig and
 * buildDefaultQoSConfig.
 */
public final class DynamicTest {
    public final ArrayList<String> mccmncFilter;
    public final ArrayList<String> mccFilter;
    public final ArrayList<String> ssidFilter;
    public final ArrayList locfilter;
    public final ArrayList<Integer> networkTypeFilter;
    public final TestSizeProfile throughputTestSize;
    public final int throughputTestDownloadTimeout;
    public final int throughputTestUploadTimeout;
    public final long tutMinThroughputTestDelta;
    public final long tutMonthlyQuota;
    public final String id;
    public final JSONObject qtServers;
    public final String throughputTestDownloadUrl;
    public final String throughputTestUploadUrl;
    public final String uploadHttpMethod;
    public final String serverResponseTestUrl;
    public final int serverResponseTestPacketSize;
    public final int numberOfServerResponseTestPackets;
    public final int serverResponseTestTimeout;
    public final int serverResponseTestPacketDelay;
    public final int serverResponseTestDelta;
    public final int throughputTestDelta;
    public final int minResponseDelta;
    public final int uploadUrlSuffixRange;
    public final int minDownloadDelta;
    public final int minUploadDelta;

    /**
     * Collector settings frozen when the test is queued (MeasurementScheduler.scheduleQosTests).
     */
    public CollectorSnapshot snapshot;

    public DynamicTest(ArrayList<String> mccmncFilter, ArrayList<String> mccFilter, ArrayList<String> ssidFilter,
                       ArrayList locfilter, ArrayList<Integer> networkTypeFilter, TestSizeProfile throughputTestSize,
                       int throughputTestDownloadTimeout, int throughputTestUploadTimeout,
                       long tutMinThroughputTestDelta, long tutMonthlyQuota, String id, JSONObject qtServers,
                       String throughputTestDownloadUrl, String throughputTestUploadUrl, String uploadHttpMethod,
                       String serverResponseTestUrl, int serverResponseTestPacketSize,
                       int numberOfServerResponseTestPackets, int serverResponseTestTimeout,
                       int serverResponseTestPacketDelay, int serverResponseTestDelta, int throughputTestDelta,
                       int minResponseDelta, int uploadUrlSuffixRange, int minDownloadDelta, int minUploadDelta) {
        this.mccmncFilter = mccmncFilter;
        this.mccFilter = mccFilter;
        this.ssidFilter = ssidFilter;
        this.locfilter = locfilter;
        this.networkTypeFilter = networkTypeFilter;
        this.throughputTestSize = throughputTestSize;
        this.throughputTestDownloadTimeout = throughputTestDownloadTimeout;
        this.throughputTestUploadTimeout = throughputTestUploadTimeout;
        this.tutMinThroughputTestDelta = tutMinThroughputTestDelta;
        this.tutMonthlyQuota = tutMonthlyQuota;
        this.id = id;
        this.qtServers = qtServers;
        this.throughputTestDownloadUrl = throughputTestDownloadUrl;
        this.throughputTestUploadUrl = throughputTestUploadUrl;
        this.uploadHttpMethod = uploadHttpMethod;
        this.serverResponseTestUrl = serverResponseTestUrl;
        this.serverResponseTestPacketSize = serverResponseTestPacketSize;
        this.numberOfServerResponseTestPackets = numberOfServerResponseTestPackets;
        this.serverResponseTestTimeout = serverResponseTestTimeout;
        this.serverResponseTestPacketDelay = serverResponseTestPacketDelay;
        this.serverResponseTestDelta = serverResponseTestDelta;
        this.throughputTestDelta = throughputTestDelta;
        this.minResponseDelta = minResponseDelta;
        this.uploadUrlSuffixRange = uploadUrlSuffixRange;
        this.minDownloadDelta = minDownloadDelta;
        this.minUploadDelta = minUploadDelta;
    }
}
