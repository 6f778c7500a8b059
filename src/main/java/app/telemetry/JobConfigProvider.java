package app.telemetry;

/**
 * The client metadata a job's results carry (the client's id and version, as the app sets them).
 */
public final class JobConfigProvider {
    private final String metadata;

    public JobConfigProvider(String metadata) {
        this.metadata = metadata;
    }

    public String metadata() {
        return metadata;
    }
}
