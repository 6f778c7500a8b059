package app.telemetry;

import android.content.Context;

import com.cyleren.sdk.framework.AnaSDKService;
import com.cyleren.sdk.framework.SDKStandard;
import com.cyleren.sdk.framework.SdkRunningMonitor;
import com.cyleren.sdk.framework.StartSdkTask;

/**
 * The host's start of the SDK with its key. Data collection is enabled for this package, the
 * other apps are asked whether their copy of the SDK runs, and after their answers the key is
 * exchanged for a deployment key and the SDK started (StartSdkTask). The installer package is sent
 * as the referrer.
 */
public final class SdkInitializer {

    public static void initialise(Context context, String apiKey) {
        final Context appContext = context.getApplicationContext();
        SdkPreferences.setStringPref(appContext, SdkPreferences.getMultiSdkPrefsName(appContext), "com.default.dce", "true");
        SdkRunningMonitor.registerRunningReceiver(appContext);
        SdkRunningMonitor.broadcastRunningRequest(appContext);
        SDKStandard standard = new SDKStandard(new SDKStandard.ReferrerProvider() {
            @Override
            @SuppressWarnings("deprecation")
            public String getReferrer() {
                return appContext.getPackageManager().getInstallerPackageName(appContext.getPackageName());
            }
        });
        ThreadPool.schedule(new StartSdkTask(standard, false, apiKey, appContext), AnaSDKService.RUNNING_CHECK_DELAY_MS);
    }
}
