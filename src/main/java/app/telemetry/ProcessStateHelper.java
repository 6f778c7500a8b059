package app.telemetry;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.cyleren.sdk.framework.AutomatedCollection;
import com.cyleren.sdk.framework.SdkState;
import com.cyleren.sdk.framework.TUException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Tracks foreground and background from activity start and stop callbacks. All state is static, so
 * every instance shares it.
 */
public final class ProcessStateHelper implements Application.ActivityLifecycleCallbacks {
    public static int foregroundState = AppState.UNKNOWN.getValue();
    public static boolean changingConfig = false;
    public static boolean backgroundRequested = false;
    public static String logTag = "TNAT_SDK_BackgroundCheck";
    /**
     * Stops collection on a normal shutdown or a quickboot power-off broadcast.
     */
    public static BroadcastReceiver shutdownReceiver = new BroadcastReceiver() {
        public String shutdownAction = "android.intent.action.ACTION_SHUTDOWN";
        public String quickbootAction = "android.intent.action.QUICKBOOT_POWEROFF";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(shutdownAction) || intent.getAction().equals(quickbootAction)) {
                Logger.debug(logTag, "Phone is shutting down");
                AutomatedCollection.stop(true, false, true, false);
            }
        }
    };
    /**
     * Keyed by activity.toString(), with 1 for started and 0 for stopped. Entries are only
     * overwritten, or dropped when the map is replaced.
     */
    public static HashMap<String, Integer> activityStates = new HashMap<>();

    public ProcessStateHelper() {
        // Constructing an instance replaces the shared map and discards the states recorded so
        // far.
        resetActivityStates();
    }

    /**
     * Returns UNKNOWN when there is no ActivityManager or no process list. Importance 100 is
     * IMPORTANCE_FOREGROUND, and 125 (checked from API 23) is IMPORTANCE_FOREGROUND_SERVICE. Any
     * other importance counts as background.
     */
    public static int getAppState(Context c) {
        int state = AppState.UNKNOWN.getValue();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = null;
        ActivityManager am = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) appProcesses = am.getRunningAppProcesses();
        if (appProcesses == null || appProcesses.size() <= 0) return state;
        for (ActivityManager.RunningAppProcessInfo process : appProcesses) {
            // Above API 22 the first listed process is used without a name check. Older versions
            // need a package-name match.
            boolean foundProcess = Build.VERSION.SDK_INT > 22 || process.processName.equalsIgnoreCase(c.getPackageName());
            if (foundProcess) {
                state = (process.importance == 100 || (Build.VERSION.SDK_INT >= 23 && process.importance == 125)) ? AppState.FOREGROUND.getValue() : AppState.BACKGROUND.getValue();
                break;
            }
        }
        return state;
    }

    public final void resetActivityStates() {
        activityStates = new HashMap<String, Integer>();
    }

    public static boolean isInBackground() {
        return foregroundState != AppState.FOREGROUND.getValue();
    }

    /**
     * With no recorded activities, process importance decides. Otherwise a single started activity
     * (state 1) counts as foreground.
     */
    public static boolean isAppInBackground(Context c) {
        boolean isBackground;
        if (activityStates.isEmpty()) {
            isBackground = getAppState(c) != AppState.FOREGROUND.getValue();
        } else {
            isBackground = true;
            for (Map.Entry<String, Integer> stringIntegerEntry : activityStates.entrySet()) {
                Map.Entry pair = (Map.Entry) stringIntegerEntry;
                int state = (Integer) pair.getValue();
                if (state == 1) {
                    isBackground = false;
                    break;
                }
            }
        }
        return isBackground;
    }

    /**
     * Location in the background needs its own permission from Android 10 on, for an app that
     * targets Android 10 or later.
     */
    public static boolean requiresBackgroundPermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                && UtilityFunctions.getTargetSdkVersion(SdkState.appContext) >= Build.VERSION_CODES.Q;
    }

    /**
     * Location is a runtime permission from Android 6 on, for an app that targets Android 6 or
     * later.
     */
    public static boolean needsLocationPermission(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && UtilityFunctions.getTargetSdkVersion(context) >= Build.VERSION_CODES.M;
    }

    /**
     * Any state other than BACKGROUND yields false.
     */
    public static boolean isBackgroundLocationRestricted(int foregroundState) {
        if (foregroundState == AppState.BACKGROUND.getValue()) {
            boolean isNotPrivileged = !SdkState.getCollector().backgroundCollectionTurnedOff;
            boolean hasBackgroundLocationPermission = isNotPrivileged ? UtilityFunctions.hasBackgroundLocationPermission(SdkState.appContext) : isNotPrivileged;
            return !hasBackgroundLocationPermission;
        }
        return false;
    }

    /**
     * Exceptions are swallowed without logging.
     */
    public static void checkBackground() {
        try {
            boolean isInBackground = isAppInBackground(SdkState.appContext);
            if (isInBackground) {
                Logger.log(LogLevel.INFO.low, logTag, "Application has entered background", null);
                backgroundRequested = Flags.connectivityEnabled;
                setBackgroundState(true, false);
                return;
            }
            // Resumes only after a recorded background transition, so repeated foreground checks
            // do not restart collection.
            if (backgroundRequested) {
                backgroundRequested = false;
                // An empty in-memory key is refilled from preferences before resuming.
                if (SdkState.sessionToken.equals("")) {
                    SdkState.sessionToken = SdkPreferences.getDeploymentKey(SdkState.appContext);
                }
                AutomatedCollection.resumeOnForeground(SdkState.appContext, SdkState.sessionToken);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * With reload set, only backgroundRequested is updated. foregroundState, the saved timestamp
     * and the refresh work are all skipped.
     */
    public static void setBackgroundState(boolean backgrounded, boolean reload) {
        if (backgrounded) {
            backgroundRequested = true;
        }
        if (reload) {
            return;
        }

        foregroundState = backgrounded ? AppState.BACKGROUND.getValue() : AppState.FOREGROUND.getValue();

        // Seconds since epoch, e.g. 1700000000123 ms is stored as 1700000000.
        long now = System.currentTimeMillis() / 1000;
        SdkPreferences.setLongPref(SdkState.appContext, "dev_config_3", now);

        if (Flags.connectivityEnabled) {
            AppServices.getInstance().updateCellLocationListener();
            boolean flag = AutomatedCollection.archiving;
            LocationService.connectLocationServices(isInBackground());

            // Entering the foreground records a passive test. Connection info is stored only if
            // the connection differs from the stored one.
            if (foregroundState == AppState.FOREGROUND.getValue()) {
                AutomatedCollection.insertPassiveTest(System.currentTimeMillis(), true, CollectionTrigger.OnEnteringForeground, SdkState.currentState, null);
                boolean theSame = AutomatedCollection.isConnectionTheSame();
                if (!theSame) {
                    AutomatedCollection.recordCurrentConnection();
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(final Activity activity) {
        // Runs on ThreadPool, off the main thread.
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The activity is marked started before the check, so isAppInBackground sees
                    // it as foreground.
                    activityStates.put(activity.toString(), 1);
                    // A start that follows a configuration-change stop skips the check, so a
                    // rotation does not look like leaving and re-entering. The flag is cleared
                    // afterwards.
                    if (!changingConfig) {
                        checkBackground();
                    }
                    changingConfig = false;
                } catch (Exception activityException) {
                    Logger.logException("onActivityStarted", MessageBuilder.start("Error in onActivityStarted: ").append(activityException.getMessage()).toString(), activityException);
                }
            }
        });
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(final Activity activity) {
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    activityStates.put(activity.toString(), 0);
                    // The flag is set before the check, so neither this stop nor the start that
                    // follows runs a background check.
                    if (activity.isChangingConfigurations()) {
                        changingConfig = true;
                    }
                    if (!changingConfig) {
                        checkBackground();
                    }
                } catch (Exception activityException) {
                    Logger.logException("onActivityStopped", MessageBuilder.start("Error in onActivityStopped: ").append(activityException.getMessage()).toString(), activityException);
                }
            }
        });
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    /**
     * Requires an Application context, or TUException is thrown. Does nothing when not registered.
     * A failed receiver unregister is only logged.
     */
    public static void unregister(Context c, ProcessStateHelper listener) throws TUException {
        if (c instanceof Application) {
            if (SdkState.ready) {
                ((Application) c).unregisterActivityLifecycleCallbacks(listener);
                SdkState.ready = false;
                SdkState.cellInfoCollector = null;
                try {
                    c.unregisterReceiver(shutdownReceiver);
                } catch (Exception exception) {
                    Logger.logException(logTag, MessageBuilder.start("Unregister shutdown: ").append(exception.getMessage()).toString(), exception);
                }
            }
        } else {
            throw new TUException("Context passed into SDK is missing or not an application context.");
        }
    }

    /**
     * Registers at most once while SdkState.ready is set. A receiver failure is logged, and the
     * lifecycle callbacks stay registered.
     */
    public static void register(Context c, ProcessStateHelper listener) throws TUException {
        if (c instanceof Application) {
            if (!SdkState.ready) {
                ((Application) c).registerActivityLifecycleCallbacks(listener);
                SdkState.ready = true;

                try {
                    IntentFilter shutdownFilter = new IntentFilter();
                    shutdownFilter.addAction("android.intent.action.ACTION_SHUTDOWN");
                    shutdownFilter.addAction("android.intent.action.QUICKBOOT_POWEROFF");
                    // The pool must be started before its handler is passed, because shutdown
                    // broadcasts are delivered on that handler.
                    ThreadPool.ensureHandler();
                    UtilityFunctions.registerReceiverCompat(c, ProcessStateHelper.shutdownReceiver, shutdownFilter, ThreadPool.handler);
                } catch (Exception exception) {
                    Logger.logException(ProcessStateHelper.logTag, exception.getMessage(), exception);
                }
            }
        } else {
            throw new TUException("Context passed into SDK is missing or not an application context.");
        }
    }

    /**
     * Sets foregroundState directly from process importance, then passes reload=true so
     * setBackgroundState only updates backgroundRequested.
     */
    public static void refreshState(Context c) {
        foregroundState = getAppState(c);
        boolean backgrounded = foregroundState != AppState.FOREGROUND.getValue();
        setBackgroundState(backgrounded, true);
    }
}
