/*
 * Declares an empty final class with no fields or methods.
 */
package app.telemetry;

public final class StubType {}
