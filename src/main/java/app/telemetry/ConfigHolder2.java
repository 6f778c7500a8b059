/*
 * Holds one NetworkDetails reference, fixed at construction and exposed as a final public field.
 */
package app.telemetry;

public final class ConfigHolder2 {
    public final NetworkDetails config;

    public ConfigHolder2(  NetworkDetails config ) {
        this.config = config;
    }
}
