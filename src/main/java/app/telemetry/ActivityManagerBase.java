/*
 * Base class holding the SDK's application context, captured once at construction, plus an
 * ActivityManager slot left null and one static AppExitHistory shared by every subclass.
 */
package app.telemetry;

import android.app.ActivityManager;
import android.content.Context;

import com.cyleren.sdk.framework.SdkState;

public abstract class ActivityManagerBase {
    public final Context appContext;
    public ActivityManager activityManager;

    public static AppExitHistory settings;

    public ActivityManagerBase() {
        this.appContext = SdkState.getAppContext();
        this.activityManager = null;
    }
}
