package com.cyleren.sdk.framework;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.telemetry.DeploymentKeyManager;
import app.telemetry.Logger;
import app.telemetry.PreferenceStore;
import app.telemetry.RegistrationInfo;
import app.telemetry.RetryConfig;
import app.telemetry.SdkPreferences;
import app.telemetry.ThreadPool;

/**
 * The SDK's start from the host. A partner's deployment key starts it at once (start); any other
 * key is first exchanged for a deployment key at the registration server with the install
 * referrer (startWithReferrer), the exchange retried twice. The first start registers the start
 * request receiver ("tusdk_45", sent when a higher-priority start asks for a restart); each start
 * then initialises the SDK through StateReporter.
 */
public final class SDKStandard {
    /** This SDK's id in the multi-SDK preferences. */
    public static final int SDK_ID = 22;

    public static volatile boolean initializing;
    public static volatile boolean startFlag;
    public static volatile boolean receiverRegistered;
    public static final BroadcastReceiver receiver = new StartRequestReceiver();
    public static boolean registrationReceiverRegistered;
    public static final BroadcastReceiver registrationReceiver = new RegistrationReceiver();

    public final ReferrerProvider referrerProvider;

    /** Gives the install referrer sent with a registration; null sends the key alone. */
    public interface ReferrerProvider {
        String getReferrer();
    }

    public SDKStandard(ReferrerProvider referrerProvider) {
        this.referrerProvider = referrerProvider;
    }

    /** Starts with a deployment key. */
    public static void start(Context context, String deploymentKey) {
        Context appContext = context.getApplicationContext();
        startFlag = true;
        if (receiverRegistered) {
            ThreadPool.execute(new StartupTask(appContext, deploymentKey, null, false));
        } else {
            ThreadPool.execute(new ReceiverRegistrationTask(appContext, deploymentKey, null, false));
        }
    }

    /** Exchanges the key for a deployment key; the result starts the SDK (RegistrationReceiver). */
    public static void startWithReferrer(String key, String referrer, Context context) {
        Context appContext = context.getApplicationContext();
        startFlag = true;
        if (!registrationReceiverRegistered) {
            LocalBroadcastManager.getInstance(appContext).registerReceiver(registrationReceiver, new IntentFilter("tusdk_14"));
            registrationReceiverRegistered = true;
        }
        SdkPreferences.setStringPref(appContext, null, "GetDKFromKeyRetryAttempts", "0");
        DeploymentKeyManager.registerDeployment(appContext, key, referrer);
    }

    /**
     * Initialises the SDK with the deployment key, or the last one when none is given. The state a
     * former stop left is cleared first, so that the new start is not refused for it.
     */
    public static void startSdk(Context context, String deploymentKey, String lastDeploymentKey, boolean force) {
        Context appContext = context.getApplicationContext();
        String key = deploymentKey != null ? deploymentKey : lastDeploymentKey;
        resetState(appContext);
        initializing = true;
        SdkPreferences.setInitializingSdk(appContext, SDK_ID);
        SdkPreferences.setStringPref(appContext, null, "lastKnownDKKey", key);
        StateReporter.startWithConfig(key, (Application) appContext, true, force);
    }

    /** Clears what a former stop left, so that a new initialisation can start the SDK. */
    public static void resetState(Context context) {
        SdkState.appContext = context.getApplicationContext();
        initializing = false;
        PreferenceStore.setStringPreference(context, "tut_sdk_state", "NOT_STARTED");
    }

    /** A start request of this package: the SDK is started again with the keys it carries. */
    public static final class StartRequestReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!context.getPackageName().equals(intent.getStringExtra("tusdk_49"))) {
                return;
            }
            new StartupTask(context.getApplicationContext(), intent.getStringExtra("NAT_10"),
                    intent.getStringExtra("NAT_11"), intent.getBooleanExtra("NAT_12", false)).run();
        }
    }

    /** A registration's result: its deployment key starts the SDK; a failure is retried twice. */
    public static final class RegistrationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            RegistrationInfo info = (RegistrationInfo) intent.getSerializableExtra("tusdk_15");
            if (info == null) {
                return;
            }
            if (Boolean.TRUE.equals(info.result)) {
                start(context, info.deploymentKey);
                return;
            }
            String stored = SdkPreferences.getStringPref(context, null, "GetDKFromKeyRetryAttempts");
            int attempts = stored == null ? 0 : Integer.parseInt(stored);
            if (attempts < RetryConfig.RETRY_DELAYS_MS.length) {
                ThreadPool.schedule(new KeyRetryTask(info), RetryConfig.RETRY_DELAYS_MS[attempts]);
            } else {
                Logger.info("TURegistration", "Registration failed: " + DeploymentKeyManager.getErrorCode());
                SdkPreferences.setInitializingSdk(context, -1);
                PreferenceStore.setStringPreference(context, "tut_sdk_state", "NOT_STARTED");
            }
        }
    }
}
