package app.location;

/**
 * Base of the fallbacks used when no location can be had.
 */
public abstract class LocationFallback {
}
