/*
 * Wraps platform location calls: a one-shot current fix, the last known fix, provider queries, and
 * update subscriptions delivered to a listener or a PendingIntent.
 */
package app.location;

import android.app.PendingIntent;
import android.location.Location;
import android.location.LocationListener;
import android.os.CancellationSignal;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

public interface LocationService {
    void getCurrentLocation(String provider, CancellationSignal cancellationSignal, Executor executor, Consumer<Location> consumer);

    Location getLastKnownLocation(String provider);

    List<String> getProviders();

    boolean isProviderEnabled(String provider);

    void removeListener(LocationListener listener);

    void removePendingUpdates(PendingIntent intent);

    /**
     * minTimeMs and minDistanceM throttle delivery. Updates registered with an intent are paired
     * with removePendingUpdates, and listener updates with removeListener.
     */
    void requestPendingUpdates(String provider, long minTimeMs, float minDistanceM, PendingIntent intent);

    void requestUpdates(String provider, long minTimeMs, float minDistanceM, LocationListener listener, Looper looper);
}
