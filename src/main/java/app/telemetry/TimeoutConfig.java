package app.telemetry;

/**
 * How long the video job waits for the remote URL resolver's answer, in milliseconds.
 */
public final class TimeoutConfig {
    public final int remoteUrlTimeoutMs;

    public TimeoutConfig(int remoteUrlTimeoutMs) {
        this.remoteUrlTimeoutMs = remoteUrlTimeoutMs;
    }
}
