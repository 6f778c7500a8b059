package app.telemetry;

/**
 * Holds the test engine, thread tracker and app config; the session is set later and starts null.
 */
public final class Dependencies {
    public UploadSession session;
    public final ThroughputTestConfig engine;
    public final ThreadTracker store;
    public final AppConfig config;

    public Dependencies(ThroughputTestConfig engine,
                        ThreadTracker store,
                        AppConfig config) {
        this.engine = engine;
        this.store = store;
        this.config = config;
    }
}
