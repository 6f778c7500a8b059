package app.telemetry;

/**
 * A string predicate that may block and be interrupted.
 */
public interface StringCheck {
    boolean check(String value) throws InterruptedException;
}
