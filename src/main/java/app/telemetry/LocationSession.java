package app.telemetry;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The SDK's location session: while resumed it takes the fixes of one location provider, keeps
 * the latest as its state and hands each to the state listeners; the ready listeners hear the
 * first fix. Without location permission it gets no fixes and keeps the state it has.
 */
public final class LocationSession implements SessionController, LocationListener {
    private final LocationManager locationManager;
    private final String provider;
    private final Set<ReadyListener> readyListeners = new CopyOnWriteArraySet<>();
    private final Set<StateListener> stateListeners = new CopyOnWriteArraySet<>();
    private volatile LocationRecord state;

    public LocationSession(Context context, String provider) {
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.provider = provider;
    }

    @Override
    public void resume() {
        try {
            Location last = locationManager.getLastKnownLocation(provider);
            if (last != null && state == null) {
                state = toRecord(last);
            }
            locationManager.requestLocationUpdates(provider, 0L, 0f, this, Looper.getMainLooper());
        } catch (SecurityException e) {
            // no location permission: no fixes
        }
    }

    @Override
    public void pause() {
        locationManager.removeUpdates(this);
    }

    @Override
    public void stop() {
        pause();
        readyListeners.clear();
        stateListeners.clear();
    }

    @Override
    public void reset() {
        state = null;
    }

    @Override
    public LocationRecord getState() {
        return state;
    }

    @Override
    public boolean hasReadyListener(ReadyListener listener) {
        return readyListeners.contains(listener);
    }

    @Override
    public void addReadyListener(ReadyListener listener) {
        readyListeners.add(listener);
    }

    @Override
    public void removeReadyListener(ReadyListener listener) {
        readyListeners.remove(listener);
    }

    @Override
    public boolean hasStateListener(StateListener listener) {
        return stateListeners.contains(listener);
    }

    @Override
    public void addStateListener(StateListener listener) {
        stateListeners.add(listener);
    }

    @Override
    public void removeStateListener(StateListener listener) {
        stateListeners.remove(listener);
    }

    @Override
    public void onLocationChanged(Location location) {
        boolean first = state == null;
        LocationRecord record = toRecord(location);
        state = record;
        if (first) {
            for (ReadyListener listener : readyListeners) {
                listener.onReady();
            }
        }
        for (StateListener listener : stateListeners) {
            listener.onStateChanged(record);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    private static LocationRecord toRecord(Location location) {
        Bundle extras = location.getExtras();
        int satellites = extras != null ? extras.getInt("satellites", 0) : 0;
        return new LocationRecord(location.getLatitude(), location.getLongitude(),
                location.getProvider() != null ? location.getProvider() : "",
                location.getElapsedRealtimeNanos() / 1000000L, System.currentTimeMillis(), location.getTime(),
                location.getAltitude(), location.getSpeed(), location.getBearing(), location.getAccuracy(),
                satellites, location.isFromMockProvider(), null, null, null);
    }
}
