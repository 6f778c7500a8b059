package app.telemetry;

/**
 * The bitrates of one video test in kbit/s: the highest bitrate among the stream's formats, the
 * mean and lowest throughput of its loads, the bitrate it played at, and the surface it drew on.
 */
public final class BitrateStats {
    public double maxBitrateKbps;
    public double meanThroughputKbps;
    public double minThroughputKbps;
    public int surfaceWidth;
    public int surfaceHeight;
    public double bitrateKbps;
}
