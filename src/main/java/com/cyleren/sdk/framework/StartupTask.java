package com.cyleren.sdk.framework;

import android.content.Context;

import app.telemetry.UtilityFunctions;
import app.telemetry.SdkPreferences;

public final class StartupTask implements Runnable {
    public final Context context;
    public final String appId;
    public final String token;
    public final boolean force;

    public StartupTask(Context context, String appId, String token, boolean force) {
        this.context = context;
        this.appId = appId;
        this.token = token;
        this.force = force;
    }

    @Override
    public void run() {
        // Starts only when no startup is in progress and the preference is enabled; a stop
        // broadcast comes first so old components wind down.
        if (!SDKStandard.initializing && SdkPreferences.getDceEnabled(this.context)) {
            UtilityFunctions.broadcastStop(this.context.getApplicationContext(), false);
            SDKStandard.startSdk(this.context, this.appId, this.token, this.force);
        }
    }
}
