package app.telemetry;

/**
 * The remote URL resolver's time limit in milliseconds, as the video job is given it; the remote
 * page fetcher keeps it, and its requests run under the HTTP client's own timeout.
 */
public final class TimeoutConfig {
    public final int remoteUrlTimeoutMs;

    public TimeoutConfig(int remoteUrlTimeoutMs) {
        this.remoteUrlTimeoutMs = remoteUrlTimeoutMs;
    }
}
