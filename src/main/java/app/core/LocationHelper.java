/*
 * Keeps one shared LocationHelper that obtains a single location fix and passes it to every
 * registered callback. requestLocation does nothing until onboarding is done. After
 * OnboardingState reports the prompt as dismissed, it only checks the permissions already held;
 * otherwise it asks for fine and/or coarse location through Dexter, with the set chosen by Android
 * version. Once either location permission is held, SmartLocation starts a single fix using Play
 * Services with a fallback provider. Each fix, whether it comes from that listener or from
 * onLocationChanged, is stored, sets hasFix and is handed to the callbacks in the order they were
 * added.
 */
package app.core;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;
import io.nlopez.smartlocation.location.providers.LocationGooglePlayServicesWithFallbackProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton that requests a single location fix and informs the registered callbacks.
 */
public class LocationHelper implements LocationListener {
    /**
     * Created lazily by getInstance and then shared through the static field.
     */
    private static LocationHelper instance ;

    /**
     * Replaced by each requestLocation call and used to start and stop SmartLocation for that
     * request.
     */
    private Context context;

    private LocationManager locationManager;
    /**
     * Null until the first fix arrives; each later fix overwrites it.
     */
    private Location lastLocation = null;

    // Once the location has been determined by the system
    private boolean hasFix = false;

    /**
     * Notified in insertion order on each fix. Nothing in this class removes entries, so a
     * callback added twice is called twice per fix.
     */
    private ArrayList<LocationCallback2> callbacks = new ArrayList<>();

    private LocationHelper()
    {
    }

    /**
     * Implemented by callers that want each fix, and registered through addCallback.
     */
    public interface LocationCallback2 {
        // Called once a fix has been found
        public void onLocationFound(Location location);
    }

    // Return singleton class instance
    public static synchronized LocationHelper getInstance()
    {
        // Because the method is synchronized, two threads cannot create separate instances on
        // first use.
        if(instance == null)
            instance = new LocationHelper();

        return instance;
    }

    // Having the location permission
    public static boolean hasLocationPermission(Activity context)
    {
        try
        {
            // Only fine location counts here, so a user who granted just coarse location gets
            // false.
            if(ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                return true;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        // Also reached when the check throws, after the stack trace is printed.
        return false;
    }

    // Add a callback that is informed of each fix
    public void addCallback(LocationCallback2 callback)
    {
        // A callback added after a fix is not given that fix. It must read getLastLocation or wait
        // for the next fix.
        callbacks.add(callback);
    }

    // Return last value
    public Location getLastLocation()
    {
        return lastLocation;
    }


    // Finished searching?
    public boolean hasFix()
    {
        // Once true it stays true, because later requestLocation calls do not reset it. It
        // therefore means a fix has arrived at least once.
        return hasFix;
    }

    // Requests the location permissions if needed, then a single fix
    public void requestLocation(Activity context)
    {
        // Stored before the onboarding check, so it is replaced even when this call returns early.
        this.context = context;

        // Complete with the onboarding?
        if(!OnboardingState.isOnboardingDone(context))
            return;

        // Permissions were already asked for: use whichever location permission is granted
        boolean locationActivated = false;
        // In this branch either granted permission is enough, and no prompt is shown whatever the
        // outcome.
        if(OnboardingState.wasDismissed())
        {
            locationActivated = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            boolean altLocationActivated = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;

            if(locationActivated || altLocationActivated)
            {
                try
                {
                    // Captures the outer instance so the anonymous listener can pass it to
                    // removeUpdates; inside that class, this would mean the listener.
                    LocationHelper helper = LocationHelper.this;

                    // One fix via Play Services, with the platform provider as fallback
                    SmartLocation.with(context)
                            .location(new LocationGooglePlayServicesWithFallbackProvider(context))
                            .oneFix()
                            .start(new OnLocationUpdatedListener() {
                                @Override
                                public void onLocationUpdated(Location location)
                                {
                                    try {
                                        // has found a quick fix and no longer available for listener
                                        if(locationManager != null)
                                            locationManager.removeUpdates(helper);
                                    }
                                    catch(SecurityException ex)
                                    {
                                        ex.printStackTrace();
                                    }

                                    // Stored before the callbacks run, so a callback that reads
                                    // getLastLocation or hasFix sees this fix.
                                    lastLocation = location;
                                    hasFix = true;

                                    // Inform results
                                    try
                                    {
                                        // Each call has its own try, so a callback that throws
                                        // does not stop the rest.
                                        for(LocationCallback2 caller : callbacks)
                                        {
                                            try
                                            {
                                                caller.onLocationFound(location);
                                            }
                                            catch(Exception ex)
                                            {
                                                ex.printStackTrace();
                                            }
                                        }
                                    }
                                    catch(Exception ex)
                                    {
                                        ex.printStackTrace();
                                    }

                                    // Stop location updates
                                    SmartLocation.with(context)
                                            .location()
                                            .stop();
                                }
                            });
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                }
            }

            // With no location permission held, the call ends here without a fix or any callback,
            // and no permission request is made.
            return;
        }

        ArrayList<String> permissions = new ArrayList<>();
        // On Android 12 and later coarse is always requested. Fine is added when coarse is still
        // denied or fine is already granted. With nothing granted both are asked for; with only
        // coarse granted, just coarse is asked for again.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
        {
            // Add optional coarse permission
            permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);

            // Also ask for fine when coarse is not granted yet or fine is already granted
            locationActivated = (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_DENIED || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
            if (locationActivated)
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        else
        {
            // Below Android 12 fine is always requested, and coarse is added from Android 11.
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);

            if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }

        try
        {
            // Request for permission usage
            LocationHelper helper  = this;
            // check() shows the system dialog where needed and reports every result to
            // onPermissionsChecked.
            Dexter.withActivity(context).withPermissions(permissions).withListener(new MultiplePermissionsListener() {

                @Override
                public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                    // Continues the request straight away instead of showing an explanation first.
                    token.continuePermissionRequest();
                }

                @Override
                public void onPermissionsChecked(MultiplePermissionsReport report)
                {
                    // If every permission is denied nothing happens: no fix is started and no
                    // callback runs.
                    if(report.getGrantedPermissionResponses().size() > 0)
                    {
                        boolean locationActivated = false;

                        for(PermissionGrantedResponse response : report.getGrantedPermissionResponses())
                        {
                            // Either location permission being granted is enough to start the fix.
                            if(response.getPermissionName().equals(Manifest.permission.ACCESS_FINE_LOCATION) || response.getPermissionName().equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                                locationActivated = true;
                            }
                        }

                        if(locationActivated)
                        {
                            try
                            {
                                // One fix via Play Services, with the platform provider as fallback
                                SmartLocation.with(context)
                                        .location(new LocationGooglePlayServicesWithFallbackProvider(context))
                                        .oneFix()
                                        .start(new OnLocationUpdatedListener() {
                                            // Handles the fix the same way as the listener in the
                                            // dismissed branch: it stores the fix, notifies the
                                            // callbacks, then stops SmartLocation.
                                            @Override
                                            public void onLocationUpdated(Location location)
                                            {
                                                try {
                                                    // has found a quick fix and no longer available for listener
                                                    if(locationManager != null)
                                                        locationManager.removeUpdates(helper);
                                                }
                                                catch(SecurityException ex)
                                                {
                                                    ex.printStackTrace();
                                                }

                                                lastLocation = location;
                                                hasFix = true;

                                                // Inform results
                                                try
                                                {
                                                    for(LocationCallback2 caller : callbacks)
                                                    {
                                                        try
                                                        {
                                                            caller.onLocationFound(location);
                                                        }
                                                        catch(Exception ex)
                                                        {
                                                            ex.printStackTrace();
                                                        }
                                                    }
                                                }
                                                catch(Exception ex)
                                                {
                                                    ex.printStackTrace();
                                                }

                                                // Stop location updates
                                                SmartLocation.with(context)
                                                        .location()
                                                        .stop();
                                            }
                                        });
                            }
                            catch(Exception ex)
                            {
                                ex.printStackTrace();
                            }
                        }
                    }

                }
            }).check();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    // Found a quick fix that gives an estimate of the location
    @Override
    public void onLocationChanged(Location location) {

        // Handles a fix delivered through the LocationListener interface with the same steps as
        // the SmartLocation handlers, except that SmartLocation is not stopped here.
        try {
            // has found a quick fix and no longer available for listener
            if(locationManager != null)
                locationManager.removeUpdates(this);
        }
        catch(SecurityException ex)
        {
            ex.printStackTrace();
        }

        lastLocation = location;
        hasFix = true;

        // Inform results back
        try
        {
            for(LocationCallback2 caller : callbacks)
            {
                try
                {
                    caller.onLocationFound(location);
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

    }

    /**
     * This and the next two provider callbacks are required by LocationListener and do nothing.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }
}
