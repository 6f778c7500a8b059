package app.location;

/**
 * Adds nothing to LocationFallback.
 */
public final class NullLocationFallback extends LocationFallback {
}
