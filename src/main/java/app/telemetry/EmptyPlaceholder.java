package app.telemetry;

/**
 * This class has no members.
 */
public final class EmptyPlaceholder {
}
