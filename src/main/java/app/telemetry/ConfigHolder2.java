package app.telemetry;

/**
 * Holds one network settings object that never changes.
 */
public final class ConfigHolder2 {
    public final NetworkSettings config;

    public ConfigHolder2(  NetworkSettings config ) {
        this.config = config;
    }
}
