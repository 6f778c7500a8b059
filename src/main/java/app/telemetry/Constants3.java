/*
 * Declares a final class with no fields, methods or constructors of its own.
 */
package app.telemetry;

public final class Constants3 {
}
