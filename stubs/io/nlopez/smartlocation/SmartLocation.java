// Small replacement for the SmartLocation library (not served by a registry), with the members the
// app calls: with(context).location(provider).oneFix().start(listener) and location().stop(). It hands
// on to Android's LocationManager: a recent last-known fix is delivered at once, else the first update
// from any enabled provider; a one-fix request stops itself after delivering.
package io.nlopez.smartlocation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import io.nlopez.smartlocation.location.providers.LocationGooglePlayServicesWithFallbackProvider;

import java.util.WeakHashMap;

public class SmartLocation {
    private static final WeakHashMap<Context, LocationControl> CONTROLS = new WeakHashMap<>();
    private final Context context;

    private SmartLocation(Context context) {
        this.context = context;
    }

    public static SmartLocation with(Context context) {
        return new SmartLocation(context);
    }

    public LocationControl location(LocationGooglePlayServicesWithFallbackProvider provider) {
        return location();
    }

    public LocationControl location() {
        synchronized (CONTROLS) {
            LocationControl control = CONTROLS.get(context);
            if (control == null) {
                control = new LocationControl(context);
                CONTROLS.put(context, control);
            }
            return control;
        }
    }

    public static class LocationControl implements LocationListener {
        private static final long MAX_AGE_MILLIS = 5 * 60 * 1000;
        private final LocationManager manager;
        private boolean oneFix;
        private OnLocationUpdatedListener listener;

        LocationControl(Context context) {
            manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }

        public LocationControl oneFix() {
            oneFix = true;
            return this;
        }

        @SuppressLint("MissingPermission")
        public void start(OnLocationUpdatedListener listener) {
            this.listener = listener;
            Location best = null;
            for (String provider : manager.getProviders(true)) {
                Location last = manager.getLastKnownLocation(provider);
                if (last != null && (best == null || last.getTime() > best.getTime())) best = last;
            }
            if (best != null && System.currentTimeMillis() - best.getTime() < MAX_AGE_MILLIS) {
                onLocationChanged(best);
                if (oneFix) return;
            }
            for (String provider : manager.getProviders(true)) {
                manager.requestLocationUpdates(provider, 0, 0, this, Looper.getMainLooper());
            }
        }

        public void stop() {
            manager.removeUpdates(this);
            listener = null;
        }

        @Override
        public void onLocationChanged(Location location) {
            OnLocationUpdatedListener current = listener;
            if (oneFix) manager.removeUpdates(this);
            if (current != null) current.onLocationUpdated(location);
        }

        @Override public void onStatusChanged(String provider, int status, Bundle extras) {}
        @Override public void onProviderEnabled(String provider) {}
        @Override public void onProviderDisabled(String provider) {}
    }
}
