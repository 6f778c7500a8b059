// Small replacement for the SmartLocation library (not served by a registry): the provider choice.
// Here every provider hands on to Android's LocationManager (GPS, network and passive providers).
package io.nlopez.smartlocation.location.providers;

import android.content.Context;

public class LocationGooglePlayServicesWithFallbackProvider {
    public LocationGooglePlayServicesWithFallbackProvider(Context context) {
    }
}
