/*
 * Declares a final class with no fields, no methods and no declared constructor.
 */
package app.telemetry;

public final class EmptyHolder {
}
