package app.core;

import android.content.Context;
import android.preference.PreferenceManager;

import app.location.LocationTrackingManager;
import app.telemetry.InitialiseSdkCommand;
import app.telemetry.SdkHolder;
import app.telemetry.ServiceLocator;

/**
 * The app's one start for background work, called from RootApplication (prepare, then schedule)
 * and from MainActivity on every resume (scheduleJobs); the SDKs are started here.
 */
public class JobHelper
{
    /** The measurement SDK's key (default preferences); with none set the SDK is not started. */
    public static final String SDK_KEY_SETTING = "measurement_sdk_key";

    @SuppressWarnings("deprecation")
    public static void prepare(Context context)
    {
        // The measurement SDK; its servers are the "TUQoSSettings" settings (QoSSettings).
        String key = PreferenceManager.getDefaultSharedPreferences(context).getString(SDK_KEY_SETTING, null);
        if (key != null && !key.isEmpty())
        {
            // Its task framework starts on the one locator before the SDK initialises with the key.
            if (SdkHolder.serviceLocator == null)
            {
                SdkHolder.serviceLocator = new ServiceLocator(context);
            }
            new InitialiseSdkCommand(SdkHolder.serviceLocator, key).run();
        }
    }

    public static void schedule(Context context)
    {
        // The location SDK; a call while it runs keeps the running job.
        LocationTrackingManager.start(context);
    }

    public static void scheduleJobs(Context context)
    {
        LocationTrackingManager.start(context);
    }
}
