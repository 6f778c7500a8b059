package app.telemetry;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cyleren.sdk.framework.SdkState;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

/**
 * The SDK's fused-location client. LocationService configures an instance and connects it; each
 * fix is kept in the static fields below and announced with the local "tusdk_10" broadcast, which
 * starts a location-triggered test. Coordinates read -32768 until the first fix.
 */
public final class DeviceCapabilities<T> {
    public static volatile double latitude = -32768;
    public static volatile double longitude = -32768;
    public static volatile double altitude = -32768;
    public static volatile int accuracy = -32768;
    public static volatile long fixTimeMillis = 0;
    /**
     * Seconds since the last fix, refreshed by hasLocation.
     */
    public static volatile long locationAge = -32768;
    /** Where the kept fix came from: 1 GPS, 2 any other provider, 0 before the first fix. */
    public static volatile int provider = 0;
    public static volatile int locationStatus = 0;
    public static volatile boolean gpsConnected = false;
    public static volatile boolean locationEnabled = false;
    public static volatile boolean isConnected = false;
    public static volatile boolean connectRequested = false;
    public static volatile boolean connectFailed = false;
    public static int connectCount = 0;
    public static int suspendCount = 0;
    public static int failCount = 0;
    public static int updateCount = 0;
    public static int removeCount = 0;
    public static final Object companion = new Object();

    public Context context;
    public FusedLocationProviderClient locationClient;
    public GoogleApiClient apiClient;
    public long passiveIntervalMillis;
    public long activeIntervalMillis;
    public long fastestIntervalMillis;
    public LocationRequestPriority priority = LocationRequestPriority.PRIORITY_BALANCED_POWER_ACCURACY;
    public boolean locationFlag;
    public int maxUpdates;
    public boolean clientReady;

    public final LocationCallback callback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult result) {
            Location location = result.getLastLocation();
            if (location != null) {
                onLocation(context, location);
            }
        }

        @Override
        public void onLocationAvailability(LocationAvailability availability) {
            // With the availability flag set, the platform's availability decides whether
            // location counts as enabled.
            if (locationFlag) {
                locationEnabled = availability.isLocationAvailable();
            }
        }
    };

    public void initClients() {
        if (locationClient == null) {
            locationClient = LocationServices.getFusedLocationProviderClient(context);
        }
        clientReady = true;
    }

    @SuppressLint("MissingPermission")
    public void requestLocationUpdates() {
        if (locationClient == null) {
            return;
        }
        LocationRequest.Builder builder = new LocationRequest.Builder(priority.getValue(), activeIntervalMillis)
                .setMinUpdateIntervalMillis(fastestIntervalMillis);
        if (maxUpdates > 0) {
            builder.setMaxUpdates(maxUpdates);
        }
        try {
            locationClient.requestLocationUpdates(builder.build(), callback, Looper.getMainLooper());
            isConnected = true;
            gpsConnected = true;
            locationEnabled = true;
            connectCount++;
        } catch (Exception e) {
            connectFailed = true;
            failCount++;
            Diagnostics.logMessage(LogLevel.WARNING.low, "TUGoogleLocationService", "Location request failed", e);
        }
    }

    public void disconnect() {
        if (locationClient != null) {
            locationClient.removeLocationUpdates(callback);
            removeCount++;
        }
        if (apiClient != null) {
            apiClient.disconnect();
        }
        locationClient = null;
        apiClient = null;
        clientReady = false;
        isConnected = false;
        gpsConnected = false;
    }

    /**
     * Keeps a fix and tells LocationService about it.
     */
    public static void onLocation(Context context, Location location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        altitude = location.hasAltitude() ? location.getAltitude() : -32768;
        accuracy = location.hasAccuracy() ? Math.round(location.getAccuracy()) : -32768;
        fixTimeMillis = location.getTime();
        provider = "gps".equals(location.getProvider()) ? 1 : 2;
        locationAge = 0;
        updateCount++;
        if (context != null) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("tusdk_10"));
        }
    }

    public static void stopLocationUpdates() {
        DeviceCapabilities<?> client = SdkState.deviceState;
        if (client != null && client.locationClient != null) {
            client.locationClient.removeLocationUpdates(client.callback);
            removeCount++;
        }
        isConnected = false;
        gpsConnected = false;
    }

    public static int getAccuracy() {
        return accuracy;
    }

    public static boolean isValidCoordinate(double latitude, double longitude) {
        return latitude >= -90 && latitude <= 90 && longitude >= -180 && longitude <= 180
                && !(latitude == 0 && longitude == 0);
    }

    /**
     * True once a valid fix has been kept; refreshes locationAge from its time.
     */
    public static boolean hasLocation() {
        if (fixTimeMillis > 0) {
            locationAge = (System.currentTimeMillis() - fixTimeMillis) / 1000L;
        }
        return fixTimeMillis > 0 && isValidCoordinate(latitude, longitude);
    }

    /**
     * The Google Play services version installed, 0 when it cannot be read.
     */
    public static int getVersionCode(Context context) {
        try {
            return GoogleApiAvailability.getInstance().getApkVersion(context);
        } catch (Exception e) {
            return 0;
        }
    }
}
