/*
 * Declares an empty final class that holds no members at all.
 */
package app.telemetry;

public final class Constants {}
