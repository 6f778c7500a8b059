package app.telemetry;

import java.util.ArrayList;
import java.util.List;

/**
 * What a throughput session has measured so far: connect time, the byte samples (cumulative bytes
 * at ms since the first byte), the events of the run and the server it reached. Writers hold its
 * lock.
 */
public final class SpeedTestState {
    public long connectTimeMs = -1L;
    public long sampleIntervalMs;
    public long bytesTransferred;
    public final List<Long> sampleIntervals = new ArrayList<>();
    public final List<Long> bytesSamples = new ArrayList<>();
    public final List<TraceEvent> events = new ArrayList<>();
    public String host;
    public String ip;
}
