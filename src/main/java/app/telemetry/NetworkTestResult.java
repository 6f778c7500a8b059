/*
 * Carries the measurements of one network test as public mutable fields. Numeric fields start at
 * -16384 and string fields at "-16384". testStatus and networkType instead start at the
 * NOT_PERFORMED error code.
 */
package app.telemetry;

public final class NetworkTestResult {

    public double minLatency = -16384;

    public double maxLatency = -16384;

    public double avgLatency = -16384;

    public double jitter = -16384;

    public double packetLoss = -16384;

    public double throughput = -16384;

    public int dnsLookupTime = -16384;
    public int ttfa = -16384;
    public int ttfb = -16384;
    public int uploadSpeed = -16384;
    public int downloadSpeed = -16384;
    public int testStatus = ErrorCode.NOT_PERFORMED.getCode();
    public String serverName = "-16384";
    public String edgeLocation = "-16384";
    public String diagnostic = "-16384";
    public int networkType = ErrorCode.NOT_PERFORMED.getCode();
    public int cacheStatus = -16384;

    public int executionCount = -16384;

    public int eventCount = -16384;

    public int timeCount = -16384;

    public int sampleSize = -16384;

    public String cumulativeBytes = "-16384";

    public int version = -16384;

    /** Bytes moved and milliseconds taken by the download and upload parts of a throughput test. */
    public long downloadBytes = -16384;
    public long uploadBytes = -16384;
    public long downloadDurationMs = -16384;
    public long uploadDurationMs = -16384;

    public NetworkTestResult() {
    }

    /**
     * Fills the timing fields and diagnostic from the arguments. It sets latency, jitter, packet
     * loss, throughput, both speeds and edgeLocation to -32768. Every other field keeps its -16384
     * or NOT_PERFORMED start value.
     */
    public NetworkTestResult(int dnsLookup, int ttfa, int ttfb, String factor) {
        this.dnsLookupTime = dnsLookup;
        this.ttfa          = ttfa;
        this.ttfb          = ttfb;
        this.diagnostic    = factor;
        this.minLatency    = -32768;
        this.maxLatency    = -32768;
        this.avgLatency    = -32768;
        this.jitter        = -32768;
        this.packetLoss    = -32768;
        this.throughput    = -32768;
        this.uploadSpeed   = -32768;
        this.downloadSpeed = -32768;
        this.edgeLocation  = "-32768";
    }
}
