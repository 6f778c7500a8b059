package app.telemetry;

/**
 * Pairs a Wi-Fi scan configuration with its adaptive settings.
 */
public final class ScanRequest {
    public final WifiScanConfig config;
    public final AdaptiveSettings sampler;

    public ScanRequest(
            WifiScanConfig config,
            AdaptiveSettings sampler) {
        super();
        this.config = config;
        this.sampler = sampler;
    }
}
