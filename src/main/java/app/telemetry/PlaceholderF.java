/*
 * Declares an empty final class with no fields, methods or explicit constructor.
 */
package app.telemetry;

public final class PlaceholderF {
}
