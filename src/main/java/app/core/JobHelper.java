package app.core;

import android.content.Context;

import app.location.LocationTrackingManager;

/**
 * The app's one start for background work, called from RootApplication (prepare, then schedule)
 * and from MainActivity on every resume (scheduleJobs); the SDKs are started here.
 */
public class JobHelper
{
    public static void prepare(Context context)
    {
        // The measurement SDK is to be initialised here; its start does not build yet (README).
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
