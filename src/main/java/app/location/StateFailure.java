/*
 * An IllegalStateException subtype that adds no state or message of its own.
 */
package app.location;

public final class StateFailure extends IllegalStateException {
}
