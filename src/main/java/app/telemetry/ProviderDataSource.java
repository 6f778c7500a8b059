package app.telemetry;

/**
 * Reads rows from a content provider; a query that fails is reported to errorReporter.
 */
public final class ProviderDataSource {
    public final AdaptiveSettings errorReporter;

    public ProviderDataSource(AdaptiveSettings errorReporter) {
        this.errorReporter = errorReporter;
    }
}
