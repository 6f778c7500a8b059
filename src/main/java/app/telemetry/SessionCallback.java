package app.telemetry;

/**
 * Told when a UDP probe session starts and when it has ended (its channel closed).
 */
public interface SessionCallback {
    void onStart();

    void onFinish(ProbeSession session);
}
