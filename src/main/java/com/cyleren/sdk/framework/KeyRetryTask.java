package com.cyleren.sdk.framework;

import android.content.Context;

import app.telemetry.DeploymentKeyManager;
import app.telemetry.RegistrationInfo;
import app.telemetry.SdkPreferences;

public final class KeyRetryTask implements Runnable {
    public final RegistrationInfo registration;

    public KeyRetryTask(RegistrationInfo registrationInfo) {
        this.registration = registrationInfo;
    }

    @Override
    public void run() {
        try {
            Context context = this.registration.context;
            int attempts = 0;
            String attemptsString = SdkPreferences.getStringPref(context, null,
                    "GetDKFromKeyRetryAttempts");
            if (attemptsString != null) {
                attempts = Integer.parseInt(attemptsString);
            }
            attempts++;
            SdkPreferences.setStringPref(context, null,
                    "GetDKFromKeyRetryAttempts", String.valueOf(attempts));
            if (this.registration.referrer != null) {
                DeploymentKeyManager.registerDeployment(this.registration.context, this.registration.deploymentKey,
                        this.registration.referrer);
            } else {
                DeploymentKeyManager.registerDeployment(this.registration.context,
                        this.registration.deploymentKey, null);
            }
        } catch (Exception e) {
            // ignored
        }
    }
}
