package app.location;

import android.app.PendingIntent;
import android.location.Location;
import android.os.Looper;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.tasks.CancellationToken;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Every call finishes at once with a null result and starts or stops no location work.
 */
public final class FusedLocationClientStub implements FusedLocationClient {
  @Override
  public Task<Void> requestLocationUpdates(
      LocationRequestConfig request,
      PendingIntent pendingIntent) {
    // The pending intent is ignored and the task is already complete.
    return Tasks.forResult(null);
  }

  @Override
  public Task<Void> requestLocationUpdatesWithLooper(
      LocationRequestConfig request,
      LocationCallback callback,
      Looper looper) {
    // The callback is never invoked and the looper is never used.
    return Tasks.forResult(null);
  }

  @Override
  public Task<Location> getCurrentLocation(
      int accuracy,
      CancellationToken cancellationToken) {
    // Callers must handle a null location in a task that succeeded.
    return Tasks.forResult(null);
  }

  @Override
  public Task<Location> getLastLocation() {
    // Same as getCurrentLocation: the task succeeds with a null location.
    return Tasks.forResult(null);
  }

  @Override
  public Task<Void> removeLocationUpdates(PendingIntent pendingIntent) {
    return Tasks.forResult(null);
  }

  @Override
  public Task<Void> removeLocationUpdates(LocationCallback callback) {
    return Tasks.forResult(null);
  }
}
