/*
 * Declares an empty final class with no declared fields or methods.
 */
package app.telemetry;

public final class EmptyHolderOn {
}
