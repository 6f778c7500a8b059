/*
 * Final class with an empty body and no members of its own.
 */
package app.telemetry;

public final class ReservedHolder2 {
    }
