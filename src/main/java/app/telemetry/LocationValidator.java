package app.telemetry;

import android.location.Location;

/**
 * Whether a location's coordinates are real ones: inside the latitude and longitude ranges and not
 * both zero.
 */
public final class LocationValidator {
    private LocationValidator() {
    }

    public static boolean isValid(Location location) {
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        if (latitude < -90.0 || latitude > 90.0 || longitude < -180.0 || longitude > 180.0) {
            return false;
        }
        return latitude != 0.0 || longitude != 0.0;
    }
}
