package app.telemetry;

/**
 * The wall clock the measurement records are stamped with, in milliseconds.
 */
public final class TimeProvider {
    public static long now() {
        return System.currentTimeMillis();
    }
}
