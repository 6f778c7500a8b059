package app.telemetry;

/**
 * Holds one NetworkDetails value.
 */
public final class ConfigHolder3 {
    public final NetworkDetails networkInfo;

    public ConfigHolder3(NetworkDetails networkInfo) {
        this.networkInfo = networkInfo;
    }
}
