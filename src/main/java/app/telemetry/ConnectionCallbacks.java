package app.telemetry;

/**
 * Receives start and result notifications for one connection attempt.
 */
public interface ConnectionCallbacks {
    void onResult(ConnectionResult result);
    void onStart();
    String getKey();
}
