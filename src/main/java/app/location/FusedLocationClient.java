package app.location;

import android.app.PendingIntent;
import android.location.Location;
import android.os.Looper;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.tasks.CancellationToken;
import com.google.android.gms.tasks.Task;

/**
 * The fused location client's calls that LocationSource makes.
 */
public interface FusedLocationClient {
  Task<Void> requestLocationUpdates(LocationRequestConfig request, PendingIntent pendingIntent);

  Task<Void> requestLocationUpdatesWithLooper(
      LocationRequestConfig request, LocationCallback callback, Looper looper);

  Task<Location> getCurrentLocation(int accuracy, CancellationToken cancellationToken);

  Task<Location> getLastLocation();

  Task<Void> removeLocationUpdates(PendingIntent pendingIntent);

  Task<Void> removeLocationUpdates(LocationCallback callback);
}
