package app.location;

import android.app.PendingIntent;
import android.location.Location;

import java.util.List;

import kotlin.coroutines.Continuation;

import kotlinx.coroutines.Deferred;

/**
 * Coroutine-based location operations.
 */
public interface CoroutineLocationClient{
  Deferred<Void> removeLocationUpdates(PendingIntent intent);
  /**
   * Each emission carries a batch of locations.
   */
  kotlinx.coroutines.flow.Flow<List<Location>> locationFlow(LocationRequestConfig request);
  Deferred<Void> requestLocationUpdates(LocationRequestConfig request,
      PendingIntent intent,
      boolean fallbackToLastKnown);
  /**
   * Suspending call; the result comes back through the continuation.
   */
  Object awaitCurrentLocation(long accuracyMinutes,
      int timeoutMillis,
      long intervalMillis,
      Continuation<? super Location> continuation);
}
