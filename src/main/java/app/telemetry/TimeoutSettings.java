package app.telemetry;

/**
 * Time limits of the passive collectors, in milliseconds.
 */
public final class TimeoutSettings {
    public final long cellInfoCacheTimeoutMs;

    public TimeoutSettings(long cellInfoCacheTimeoutMs) {
        this.cellInfoCacheTimeoutMs = cellInfoCacheTimeoutMs;
    }

    // How long a fetched cell list is served before the telephony service is asked again.
    public final long cellInfoCacheTimeout() {
        return cellInfoCacheTimeoutMs;
    }
}
