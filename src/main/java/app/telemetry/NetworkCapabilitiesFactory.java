/*
 * Returns a new, empty NetworkCapabilities instance on each call.
 */
package app.telemetry;

import android.net.NetworkCapabilities;

public final class NetworkCapabilitiesFactory {
   public static NetworkCapabilities create() {
      return new NetworkCapabilities();
   }
}
