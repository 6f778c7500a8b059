package app.telemetry;

/**
 * Has no fields or methods, so the type carries no state.
 */
public final class EmptyMarker {}
