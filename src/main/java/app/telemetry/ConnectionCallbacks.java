package app.telemetry;

import com.google.android.gms.common.ConnectionResult;

/**
 * Callbacks for a connection result and a start, plus a string key.
 */
public interface ConnectionCallbacks {
    void onResult(ConnectionResult result);
    void onStart();
    String getKey();
}
