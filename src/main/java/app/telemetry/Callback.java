package app.telemetry;

/**
 * Marker interface with no methods.
 */
public interface Callback {
}
