/*
 * Declares an empty final class with no fields, methods or behaviour.
 */
package app.telemetry;

public final class EmptyMarkerA {
}
