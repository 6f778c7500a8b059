// Small replacement for the SmartLocation library (not served by a registry): a fix callback.
package io.nlopez.smartlocation;

import android.location.Location;

public interface OnLocationUpdatedListener {
    void onLocationUpdated(Location location);
}
