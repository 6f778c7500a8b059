package app.telemetry;

/**
 * Empty final class with no fields or methods.
 */
public final class StubHolder2 {
}
