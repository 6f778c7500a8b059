package app.telemetry;

/**
 * Hears a test's start and its result.
 */
public interface ResultListener {
    default void onStart() {
    }

    default void onResult(IcmpTestResult result) {
    }
}
