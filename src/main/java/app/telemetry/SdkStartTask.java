/*
 * Runs the SDK start on a worker. When SdkRunningMonitor.canRun is set it starts StateReporter
 * with the last known deployment key. Otherwise it records tut_sdk_state as NOT_STARTED, cancels
 * the monitor job, sets the initializing value to -1 and shuts the service down. An exception
 * anywhere leads to the same shutdown and reset.
 */
package app.telemetry;

import com.cyleren.sdk.framework.AnaSDKService;
import com.cyleren.sdk.framework.SdkRunningMonitor;
import com.cyleren.sdk.framework.StateReporter;

public final class SdkStartTask implements Runnable {
    public final AnaSDKService service;

    public SdkStartTask(AnaSDKService service) {
        this.service = service;
    }

    @Override
    public void run() {
        try {
            if(SdkRunningMonitor.canRun) {
                StateReporter.startWithConfig(SdkPreferences.getLastKnownDeploymentKey(service.getApplicationContext()), service.getApplication(), true, true);
            } else {
                PreferenceStore.setStringPreference(service.getApplicationContext(), "tut_sdk_state", "NOT_STARTED");
                SdkRunningMonitor.cancelJob(service.getApplicationContext());
                SdkPreferences.setInitializingSdk(service.getApplicationContext(), -1);
                service.shutdown();
            }
            // Reached on both branches when nothing throws, so sdkActive becomes true even after
            // the not-started shutdown.
            SdkRunningMonitor.sdkActive = true;
        } catch (Exception e) {
            // On this path sdkActive is left unchanged.
            service.shutdown();
            SdkPreferences.setInitializingSdk(service.getApplicationContext(), -1);
            PreferenceStore.setStringPreference(service.getApplicationContext(), "tut_sdk_state", "NOT_STARTED");
        }
    }
}
