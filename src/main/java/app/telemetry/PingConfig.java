package app.telemetry;

/**
 * Ping settings: counts for IPv4 and IPv6, the packet size, the intervals in ms and extra
 * arguments for the ping binary.
 */
public final class PingConfig {
    public int count;
    public int countV6;
    public int packetSize;
    public int interval;
    public int intervalV6;
    public String extraArgs = "";
}
