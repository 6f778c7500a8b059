package app.location;

import android.app.PendingIntent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.CancellationSignal;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

/** Android platform implementation wrapping {@link LocationManager}. */
public final class AndroidLocationProvider implements LocationService {
  private final LocationManager locationManager ;

  public AndroidLocationProvider(LocationManager manager) {
    this.locationManager = manager;
  }

  @Override
  public List<String> getProviders() {
    List<String> providers = locationManager != null
        ? locationManager.getAllProviders()
        : null;
    // Never returns null.
    return providers != null ? providers : kotlin.collections.CollectionsKt.emptyList();
  }

  @Override
  public boolean isProviderEnabled(String provider) {
    // Returns false without a manager.
    return locationManager != null && locationManager.isProviderEnabled(provider);
  }

  @Override
  public void getCurrentLocation(
      String provider,
      CancellationSignal cancellationSignal,
      Executor executor,
      Consumer<Location> consumer) {
    if (locationManager == null) {
      // Without a manager the signal is cancelled, so the consumer is never called.
      cancellationSignal.cancel();
      return;
    }
    locationManager.getCurrentLocation(provider, cancellationSignal, executor, consumer);
  }

  @Override
  public void requestPendingUpdates(
      String provider,
      long minTimeMs,
      float minDistanceMeters,
      PendingIntent pendingIntent) {
    if (locationManager != null) {
      // Only this pending-intent path clamps the interval; listener updates pass it through
      // unchanged.
      locationManager.requestLocationUpdates(
          provider, clampInterval(minTimeMs), minDistanceMeters, pendingIntent);
    }
  }

  @Override
  public void requestUpdates(
      String provider,
      long minTimeMs,
      float minDistanceMeters,
      LocationListener listener,
      Looper looper) {
    if (locationManager != null) {
      locationManager.requestLocationUpdates(provider, minTimeMs, minDistanceMeters, listener, looper);
    }
  }

  public final long clampInterval(long minTimeMs) {
    // Before Oreo the interval is limited by 3,600,000 ms, one hour; from Oreo on it passes
    // through unchanged.
    return BuildChecks.isOreoOrLater() ? minTimeMs : kotlin.ranges.RangesKt.coerceAtMost(minTimeMs, 3_600_000L);
  }

  @Override
  public Location getLastKnownLocation(String provider) {
    // Returns null without a manager.
    return locationManager != null ? locationManager.getLastKnownLocation(provider) : null;
  }

  @Override
  public void removeListener(LocationListener listener) {
    if (locationManager != null) locationManager.removeUpdates(listener);
  }


  @Override
  public void removePendingUpdates(PendingIntent pendingIntent) {
    if (locationManager != null) locationManager.removeUpdates(pendingIntent);
  }
}
