/*
 * Declares a final class with no fields or methods beyond the implicit default constructor.
 */
package app.telemetry;

public final class EmptyHolder5 {
}
