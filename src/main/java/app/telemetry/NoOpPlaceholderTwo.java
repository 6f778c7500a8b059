/*
 * Empty final class with only a no-argument constructor; it holds no state and does nothing.
 */
package app.telemetry;

public final class NoOpPlaceholderTwo {

    public NoOpPlaceholderTwo() {
    }
}
