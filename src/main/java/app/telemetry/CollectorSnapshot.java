package app.telemetry;

/**
 * The collector settings an active test runs with, copied when the test is queued so a
 * configuration change while it waits does not alter it.
 */
public final class CollectorSnapshot {
    /** Traceroute to the throughput server after a completed throughput test. */
    public final boolean transferEnabled;
    /** Download and upload throughput phases. */
    public final boolean downloadEnabled;
    public final boolean uploadEnabled;
    /** Milliseconds to wait after the download, the upload and the server response phase. */
    public final int downloadPostDelay;
    public final int uploadPostDelay;
    public final int serverResponsePostDelay;
    /** ICMP ping run with the server response test. */
    public final boolean icmpEnabled;
    public final int icmpTestCount;
    public final int icmpTestSize;
    public final long icmpTimeout;
    public final int tracerouteMaxHopCount;
    public final int tracerouteNodeTimeout;
    public final int tracerouteTestTimeout;

    public CollectorSnapshot(ConfigurationContainer config) {
        transferEnabled = config.tracerouteWithServerResponseTestEnabled;
        downloadEnabled = config.dltpDiagnosticEnabled;
        uploadEnabled = config.ultpDiagnosticEnabled;
        downloadPostDelay = config.dltpPostDelay;
        uploadPostDelay = config.ultpPostDelay;
        serverResponsePostDelay = config.srPostDelay;
        icmpEnabled = config.icmpTestWithServerResponseTestEnabled;
        icmpTestCount = config.icmpTestCount;
        icmpTestSize = config.icmpTestSize;
        icmpTimeout = config.icmpTimeout;
        tracerouteMaxHopCount = config.icmpTracerouteMaxHopCount;
        tracerouteNodeTimeout = config.icmpTracerouteNodeTimeout;
        tracerouteTestTimeout = config.icmpTracerouteTestTimeout;
    }
}
