package app.telemetry;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * The app's runtime permissions the collectors check before they read telephony, location and
 * network state. Each check asks the context at the time it is made.
 */
public final class NetworkStateSource {
    public final Context context;

    public NetworkStateSource(Context context) {
        this.context = context;
    }

    public final boolean isGranted(String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public final boolean hasPhoneStatePermission() {
        return isGranted(Manifest.permission.READ_PHONE_STATE);
    }

    public final boolean hasReadPhoneStatePermission() {
        return hasPhoneStatePermission();
    }

    // READ_BASIC_PHONE_STATE exists from API 33 on.
    public final boolean hasReadBasicPhoneStatePermission() {
        return Build.VERSION.SDK_INT >= 33 && isGranted(Manifest.permission.READ_BASIC_PHONE_STATE);
    }

    public final boolean hasFineLocationPermission() {
        return isGranted(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public final boolean hasCoarseLocationPermission() {
        return isGranted(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    // Before API 29 foreground location also covers the background.
    public final boolean hasBackgroundLocationPermission() {
        if (Build.VERSION.SDK_INT < 29) {
            return hasFineLocationPermission() || hasCoarseLocationPermission();
        }
        return isGranted(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
    }

    public final boolean hasNetworkStatePermission() {
        return isGranted(Manifest.permission.ACCESS_NETWORK_STATE);
    }

    /**
     * Cell lists need a location permission: coarse is basic access, fine is full access.
     */
    public final boolean hasBasicAccess() {
        return hasCoarseLocationPermission() || hasFineLocationPermission();
    }

    public final boolean hasFullAccess() {
        return hasFineLocationPermission();
    }
}
