/*
 * Android context helpers. They build an explicit Intent aimed at a class in this app, check a
 * runtime permission, and fetch the connectivity and location system services. The service getters
 * go through the application context and wrap the lookup in a try, turning either a thrown error
 * or a result of the wrong type into null.
 */
package app.location;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;

import androidx.core.content.ContextCompat;

import kotlin.Result;
import kotlin.ResultKt;

public abstract class SystemServices {

    public static final Intent explicitIntent(final Context context, final String action, final Class<?> target) {
        // The ComponentName takes its package from the application context and its class name from
        // target, so the intent resolves to that one component.
        return (new Intent(action)).setComponent(new ComponentName(context.getApplicationContext(), target));
    }

    // Returns null when the service lookup fails.
    public static final ConnectivityManager getConnectivityManager(final Context context) {
        // outcome holds either the service, null, or a Kotlin Result failure marker, and the
        // return expression maps the failure marker to fallback, which is null.
        Object fallback = null;
        Object outcome;
        try {
            Result.Companion companion = Result.Companion;
            // The literal "connectivity" is the value of Context.CONNECTIVITY_SERVICE.
            Object systemService = context.getApplicationContext().getSystemService("connectivity");
            outcome = systemService instanceof ConnectivityManager ? (ConnectivityManager) systemService : null;
        } catch (final Throwable e) {
            Result.Companion companion = Result.Companion;
            outcome = ResultKt.createFailure(e);
        }
        return (ConnectivityManager) (!(outcome instanceof Result.Failure) ? outcome : fallback);
    }

    public static final boolean hasPermission(final Context context, final String permission) {
        // 0 is PackageManager.PERMISSION_GRANTED; a denied permission returns -1.
        return ContextCompat.checkSelfPermission(context, permission) == 0;
    }

    // Returns null when the service lookup fails.
    public static final LocationManager getLocationManager(final Context context) {
        Object fallback = null;
        Object outcome;
        try {
            Result.Companion companion = Result.Companion;
            // The literal "location" is the value of Context.LOCATION_SERVICE.
            Object systemService = context.getApplicationContext().getSystemService("location");
            outcome = systemService instanceof LocationManager ? (LocationManager) systemService : null;
        } catch (final Throwable e) {
            Result.Companion companion = Result.Companion;
            outcome = ResultKt.createFailure(e);
        }
        return (LocationManager) (!(outcome instanceof Result.Failure) ? outcome : fallback);
    }
}
