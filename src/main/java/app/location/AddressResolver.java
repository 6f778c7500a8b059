package app.location;

import android.location.Location;

import kotlin.coroutines.Continuation;

/** Resolves an address text for a location. */
public interface AddressResolver {
  /**
   * Suspending call; the address text comes back through the continuation.
   */
  Object resolveAddress(Location location, Continuation<? super String> continuation);

  Object resolveAddress(double lat, double lng, Continuation<? super String> continuation);
}
