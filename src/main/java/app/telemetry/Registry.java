package app.telemetry;

/**
 * Empty type with no members.
 */
public final class Registry {
}
