package app.telemetry;

/**
 * Type with no members.
 */
public final class EmptyPlaceholder {
}
