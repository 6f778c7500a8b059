package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class OnboardingState
{
    /**
     * Held in memory only, so it resets to false whenever the process restarts.
     */
    private static boolean dismissed = false;
    /**
     * Queued messages stay until drainMessages is called.
     */
    private static ArrayList<String> messages = new ArrayList<String>();

    public static void addMessage(String message)
    {
        messages.add(message);
    }

    // To remove from onboarding page next launch
    public static void markOnboardingComplete(Context context)
    {
        SharedPreferences pref = context.getSharedPreferences("OnboardingKey", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("onboarding_complete", true);
        editor.apply();
    }

    // Has onboarded
    public static boolean isOnboardingDone(Context context)
    {
        SharedPreferences pref = context.getSharedPreferences("OnboardingKey", 0);
        // Onboarding counts as done if it was finished or skipped automatically.
        return (pref.getBoolean("onboarding_complete", false) || pref.getBoolean("onboarding_skipped", false));
    }

    // Has the started application been dismissed before?
    public static boolean wasDismissed()
    {
        return dismissed;
    }

    // Marks it as dismissed
    public static void setDismissed()
    {
        dismissed = true;
    }

    /**
     * Returns a copy and empties the queue, so each message is handed out once.
     */
    public static ArrayList<String> drainMessages()
    {
        ArrayList<String> results = new ArrayList<String>();

        for(String message : messages)
            results.add(message);

        messages.clear();

        return results;
    }

    private static void markSkipped(Context context)
    {
        SharedPreferences pref = context.getSharedPreferences("OnboardingKey", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("onboarding_skipped", true);
        editor.apply();
    }

    // Skips onboarding when the location permission is already granted,
    // the app was first launched before a fixed date or the device is pre marshmallow
    public static void skipOnboardingIfNeeded(Context context)
    {
        if(isOnboardingDone(context))
        {
            // Has a state on finished onboarding
            return;
        }

        // Despite the names, these are true when the permission is granted.
        boolean fineLocationNotActivated = ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean coarseLocationNotActivated = ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        // Seconds since the epoch, or 0 when no first launch has been recorded; 0 never counts as
        // an early install.
        long firstLaunch = AppRater.getFirstLaunchSeconds(context);

        // permission already accepted
        // or installed before new build date
        // or just pre marshmallow
        if(fineLocationNotActivated || coarseLocationNotActivated ||
                (firstLaunch > 0 && firstLaunch < 1694094348) ||
                Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Will skip this activity the next time
            markSkipped(context);
        }
    }
}
