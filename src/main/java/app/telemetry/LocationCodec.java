/*
 * Converts between Android Location objects and LocationRecord values. convert copies the fix,
 * reads the satellite count from the extras and turns elapsed-realtime nanoseconds into
 * milliseconds. It adds the mock-provider flag, MSL altitude and vertical accuracy only when the
 * matching ConnectivityInfo setting allows them. convertBack rebuilds a Location from a record
 * under the same settings.
 */
package app.telemetry;

import android.location.Location;
import android.os.Bundle;

import java.util.concurrent.TimeUnit;

public final class LocationCodec implements Converter2 {
    public final ElapsedClock clock;
    public final ConnectivityInfo settings;

    public LocationCodec(ConnectivityInfo connectivityInfo, ElapsedClock elapsedClock) {
        this.settings = connectivityInfo;
        this.clock = elapsedClock;
    }

    @Override
    public final Object convert(Object obj) {
        int satellites;
        Location location = (Location) obj;
        Bundle extras = location.getExtras();
        if (extras != null) {
            // A fix with no extras, or with extras that lack a satellites key, reports 0
            // satellites.
            satellites = extras.getInt("satellites", 0);
        } else {
            satellites = 0;
        }
        // TimeUnit truncates, so 1999999 ns becomes 1 ms.
        long convert = TimeUnit.MILLISECONDS.convert(location.getElapsedRealtimeNanos(), TimeUnit.NANOSECONDS);
        this.clock.getClass();
        // The wall-clock time of the conversion is stored next to the fix's own time. A null
        // provider is stored as an empty string, and the mock flag is false whenever mock
        // detection is off.
        return new LocationRecord(location.getLatitude(), location.getLongitude(), location.getProvider() != null ? location.getProvider() : "", convert, System.currentTimeMillis(), location.getTime(), location.getAltitude(), location.getSpeed(), location.getBearing(), location.getAccuracy(), satellites, this.settings.isMockProviderEnabled() ? location.isFromMockProvider() : false, (!this.settings.isMslAltitudeEnabled() || !location.hasMslAltitude()) ? null : Double.valueOf(location.getMslAltitudeMeters()), (!this.settings.isMslAltitudeEnabled() || !location.hasMslAltitudeAccuracy()) ? null : Float.valueOf(location.getMslAltitudeAccuracyMeters()), (!this.settings.isVerticalAccuracyEnabled() || !location.hasVerticalAccuracy()) ? null : Float.valueOf(location.getVerticalAccuracyMeters()));
    }

    @Override
    public final Object convertBack(Object obj) {
        LocationRecord record = (LocationRecord) obj;
        Location location = new Location(record.provider);
        location.setLatitude(record.latitude);
        location.setLongitude(record.longitude);
        location.setAltitude(record.altitude);
        location.setSpeed(record.speed);
        location.setBearing(record.bearing);
        location.setAccuracy(record.accuracy);
        long time = record.time;
        // A negative stored time is clamped to 0.
        if (time >= 0) {
            location.setTime(time);
        } else {
            location.setTime(0L);
        }
        location.setElapsedRealtimeNanos(TimeUnit.NANOSECONDS.convert(record.elapsedRealtimeMillis, TimeUnit.MILLISECONDS));
        int satellites = record.satellites;
        // Extras are set only for a positive count, so a record with 0 satellites converts back
        // with no satellites key, which convert reads as 0 again.
        if (satellites > 0) {
            Bundle bundle = new Bundle();
            bundle.putInt("satellites", satellites);
            location.setExtras(bundle);
        }
        // Optional values are restored only if the same settings are enabled at the time
        // convertBack runs.
        if (this.settings.isMslAltitudeEnabled() && record.mslAltitude != null) {
            location.setMslAltitudeMeters(record.mslAltitude.doubleValue());
        }
        if (this.settings.isMslAltitudeEnabled() && record.mslAltitudeAccuracy != null) {
            location.setMslAltitudeAccuracyMeters(record.mslAltitudeAccuracy.floatValue());
        }
        if (this.settings.isVerticalAccuracyEnabled() && record.verticalAccuracy != null) {
            location.setVerticalAccuracyMeters(record.verticalAccuracy.floatValue());
        }
        return location;
    }
}
