/*
 * Declares a location source with listener registration, a start call and access to the most
 * recent LocationResult.
 */
package app.telemetry;

import com.google.android.gms.location.LocationResult;

public interface LocationProvider {
    public interface Listener {
        void onResult(LocationResult result);
    }

    void addListener(LocationProvider.Listener listener);
    LocationResult getLastResult();

    void start();

    void removeListener(LocationProvider.Listener listener);
}
