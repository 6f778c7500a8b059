package app.telemetry;

/**
 * One location fix as the SDK keeps it: the position, its provider and times, and the optional
 * altitude and accuracy values (null when the fix or the settings give none).
 */
public final class LocationRecord {
    public final double latitude;
    public final double longitude;
    public final String provider;
    public final long elapsedRealtimeMillis;
    public final long timestamp;
    public final long time;
    public final double altitude;
    public final float speed;
    public final float bearing;
    public final float accuracy;
    public final int satellites;
    public final boolean isMock;
    public final Double mslAltitude;
    public final Float mslAltitudeAccuracy;
    public final Float verticalAccuracy;

    public LocationRecord(double latitude, double longitude, String provider, long elapsedRealtimeMillis,
                          long timestamp, long time, double altitude, float speed, float bearing, float accuracy,
                          int satellites, boolean isMock, Double mslAltitude, Float mslAltitudeAccuracy,
                          Float verticalAccuracy) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.provider = provider;
        this.elapsedRealtimeMillis = elapsedRealtimeMillis;
        this.timestamp = timestamp;
        this.time = time;
        this.altitude = altitude;
        this.speed = speed;
        this.bearing = bearing;
        this.accuracy = accuracy;
        this.satellites = satellites;
        this.isMock = isMock;
        this.mslAltitude = mslAltitude;
        this.mslAltitudeAccuracy = mslAltitudeAccuracy;
        this.verticalAccuracy = verticalAccuracy;
    }

    /** Whether the record holds a fix to scan with: one with a time of fix. */
    public final boolean needsScan() {
        return time > 0L;
    }

    /** Whether the fix is recent enough for the settings in force (their locationMaxAge). */
    public final boolean isValidFor(ElapsedClock clock, BackgroundConfig config) {
        return isRecent(clock, config.locationMaxAge);
    }

    /** Whether the fix is no older than maxAgeMs (wall-clock time of the fix). */
    public final boolean isRecent(ElapsedClock clock, long maxAgeMs) {
        return time > 0L && clock.currentTimeMillis() - time <= maxAgeMs;
    }
}
