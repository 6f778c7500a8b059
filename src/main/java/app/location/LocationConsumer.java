package app.location;

import android.location.Location;

public interface LocationConsumer {
    /**
     * Receives each new location from the source.
     */
    void onLocationChanged(Location location);

    /**
     * Reports whether the location is recent enough to use.
     */
    boolean isFresh(Location location);
}
