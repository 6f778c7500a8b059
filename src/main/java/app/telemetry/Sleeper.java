/*
 * Sleeps for the given milliseconds; an interruption ends the sleep early and sets the thread's
 * interrupt flag again instead of throwing.
 */
package app.telemetry;

public final class Sleeper {
    public static void sleep(long duration) {
        try {
            Thread.sleep(duration);
        } catch (InterruptedException exception) {
            Thread.currentThread().getName();
            Thread.currentThread().interrupt();
        }
    }
}
