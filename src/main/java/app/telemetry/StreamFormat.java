package app.telemetry;

/**
 * How a video test's stream is delivered, as the player picks its media source.
 */
public final class StreamFormat {
    public enum MediaType {
        DASH,
        HLS,
        PROGRESSIVE
    }
}
