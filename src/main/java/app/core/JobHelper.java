package app.core;

import android.content.Context;

/**
 * The app's one start for background work, called from RootApplication (prepare, then schedule)
 * and from MainActivity on every resume (scheduleJobs).
 */
public class JobHelper
{
    public static void prepare(Context context)
    {
    }

    public static void schedule(Context context)
    {
    }

    public static void scheduleJobs(Context context)
    {
    }
}
