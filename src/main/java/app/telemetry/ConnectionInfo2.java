package app.telemetry;

/**
 * The connection (server response) part of a QoS result: the latency test against one server.
 * A passive row carries a fresh one, which reads as neither completed nor aborted.
 */
public final class ConnectionInfo2 {
    public boolean completed = false;
    public boolean aborted = false;
    public int status = ErrorCode.NOT_PERFORMED.getCode();
    public int packetsSent = -16384;
    public int packetsReceived = -16384;
    /** Milliseconds. */
    public double averageLatency = -16384;
    public double minLatency = -16384;
    public double maxLatency = -16384;
    public double jitter = -16384;
    public String server = "-16384";
}
