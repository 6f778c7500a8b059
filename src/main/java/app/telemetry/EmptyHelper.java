/*
 * Declares an empty final class in the telemetry package.
 */
package app.telemetry;

/**
 * Has no fields, methods or constructors beyond the default.
 */
public final class EmptyHelper {}
