package app.telemetry;

/**
 * This class has no members.
 * Type with no members.
 * Has no fields or methods, so the type carries no state.
 */
public final class EmptyMarker {
}
