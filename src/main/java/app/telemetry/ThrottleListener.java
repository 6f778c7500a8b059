package app.telemetry;

/**
 * Callback contract for reset, event delivery and a check against a time.
 */
public interface ThrottleListener {
    void onReset();

    void onEvent(ExecutionContext event);

    boolean shouldProceed(long now);
}
