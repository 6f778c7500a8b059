/*
 * Runnable that starts the SDK when the running monitor still allows it, using start for partners
 * and startWithReferrer otherwise, and then sets sdkActive. When another instance has priority, it
 * sets the initializing flag to -1, sets the state to NOT_STARTED and stops listening. Any
 * exception resets both preferences the same way.
 */
package com.cyleren.sdk.framework;

import android.content.Context;

import app.telemetry.PreferenceStore;
import app.telemetry.SdkPreferences;

public final class StartSdkTask implements Runnable {
    public final SDKStandard standard;
    public final boolean isPartner;
    public final String key;
    public final Context context;

    public StartSdkTask(SDKStandard sdkStandard, boolean isPartner, String key, Context context) {
        this.standard = sdkStandard;
        this.isPartner = isPartner;
        this.key = key;
        this.context = context;
    }

    @Override
    public void run() {
        try {
            // canRun reflects only the broadcasts handled before this task runs.
            if (SdkRunningMonitor.canRun) {
                if (isPartner) {
                    SDKStandard.start(context, key);
                } else {
                    try {
                        SDKStandard.startWithReferrer(key, standard.referrerProvider.getReferrer(), context);
                    } catch (Exception e) {
                        // The receiver is unregistered before the rethrow; the outer catch then
                        // resets the preferences, and sdkActive is left unchanged.
                        SdkRunningMonitor.unregisterRunningReceiver(context.getApplicationContext());
                        throw e;
                    }
                }
            } else {
                // another SDK instance is already running
                SdkPreferences.setInitializingSdk(this.context, -1);
                PreferenceStore.setStringPreference(this.context, "tut_sdk_state", "NOT_STARTED");
                SdkRunningMonitor.unregisterRunningReceiver(context.getApplicationContext());
            }
            // Set after either branch completes without throwing, which lets handleRunningIntent
            // stop or cancel this instance later.
            SdkRunningMonitor.sdkActive = true;
        } catch (Exception e) {
            PreferenceStore.setStringPreference(context, "tut_sdk_state", "NOT_STARTED");
            SdkPreferences.setInitializingSdk(this.context, -1);
        }
    }
}
