package com.cyleren.sdk.framework;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.telemetry.AutomationConfig;
import app.telemetry.Logger;
import app.telemetry.SdkPreferences;
import app.telemetry.ThreadPool;

/**
 * Initialises the SDK with a deployment key (the key check, then the foundation) and starts
 * collection once the initialisation reports complete ("NAT_6"). From API 26 a successful start
 * also schedules AnaSDKService's periodic job, which starts the SDK again after its process ended.
 */
public final class StateReporter {
    public static boolean receiverRegistered;
    public static final BroadcastReceiver initCompleteReceiver = new InitCompleteReceiver();

    public static void startWithConfig(String deploymentKey, Application application, boolean shouldAttemptDscDownload, boolean shouldForceDkDownload) {
        if (!receiverRegistered) {
            LocalBroadcastManager.getInstance(application).registerReceiver(initCompleteReceiver, new IntentFilter("NAT_6"));
            receiverRegistered = true;
        }
        // The start's request for the configuration download is what enables it for the foundation.
        AutomationConfig.setDynamicConfigEnabled(shouldAttemptDscDownload);
        AutomatedCollection.initialize(deploymentKey, application, shouldAttemptDscDownload, shouldForceDkDownload);
    }

    public static final class InitCompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            SDKStandard.initializing = false;
            // A refused key or a failed foundation ends the start here.
            if (!intent.getBooleanExtra("NAT_7", false)) {
                SdkPreferences.setInitializingSdk(context, -1);
                return;
            }
            Logger.info("TNAT_SDK", "Initialization complete, starting the SDK");
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1 && !SdkRunningMonitor.isJobScheduled(context, true)) {
                SdkRunningMonitor.scheduleJob(context.getApplicationContext(), AnaSDKService.class);
            }
            // A configuration download still pending makes startSdk wait; the new configuration
            // restarts it.
            ThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    AutomatedCollection.startSdk(false);
                }
            });
        }
    }
}
