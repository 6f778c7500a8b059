package app.telemetry;

/**
 * This class has no members.
 * Type with no members.
 */
public final class EmptyPlaceholder {
}
