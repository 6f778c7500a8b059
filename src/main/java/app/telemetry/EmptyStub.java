/*
 * Declares a final class with no fields, methods or state.
 */
package app.telemetry;

public final class EmptyStub {
}
