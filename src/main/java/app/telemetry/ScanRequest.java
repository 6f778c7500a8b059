package app.telemetry;

/**
 * Pairs a scan configuration with its adaptive settings.
 */
public final class ScanRequest {
    public final ScanConfig config;
    public final AdaptiveSettings sampler;

    public ScanRequest(
            ScanConfig config,
            AdaptiveSettings sampler) {
        super();
        this.config = config;
        this.sampler = sampler;
    }
}
