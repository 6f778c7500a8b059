package app.telemetry;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings of one ICMP test: the host (or hosts, one picked at random), the ping's count, size,
 * interval (ms) and extra arguments, its timeout, and the traceroute run after it.
 */
public final class PingOptions {
    public String host;
    public List<String> hosts = new ArrayList<>();
    public int pingCount;
    public Integer packetCount;
    public Integer packetSize;
    public Integer packetDelayMs;
    public int intervalAlt;
    public String extraArgs = "";
    public long pingTimeoutMs;

    public boolean tracerouteEnabled;
    public Boolean traceResolvedAddress = Boolean.TRUE;
    public boolean allowDuplicateNodes;
    public Boolean probeFlag = Boolean.FALSE;
    public Boolean mobileProbeFlag = Boolean.FALSE;
    public int startHop = 1;
    public int mobileStartHop = 1;
    public int maxHops;
    public long tracerouteTimeoutMs;
    public Integer traceProbes;
    public Integer tracePacketSize;
    public Integer traceIntervalMs;
    public Integer traceRetries;
}
