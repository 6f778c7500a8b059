package app.location;

/**
 * A value that GeoPreferences stores as JSON through {@link JsonConverter}.
 */
public interface IntHashHelper {
}
