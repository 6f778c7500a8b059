package app.telemetry;

/**
 * Wall-clock time for the records' time stamps.
 */
public final class Clock2 {
    public final long currentTimeMillis() {
        return System.currentTimeMillis();
    }
}
