package app.telemetry;

import android.content.Context;

public final class TokenCheckTask implements Runnable {
    public final TestRequestParams request;

    public TokenCheckTask(TestRequestParams tokenRequest) {
        request = tokenRequest;
    }

    @Override
    public void run() {
        try {
            int attempts = 0;
            Context context = request.appContext;
            // The attempt count is stored as a string. A non-numeric value makes parseInt throw,
            // the catch below logs it, and the submission is skipped.
            String count = SdkPreferences.getStringPref(context, null, "DKRetryAttempts");
            if (count != null) {
                attempts = Integer.parseInt(count);
            }
            // The count is raised before submitting, so a failed submission still counts as an
            // attempt.
            SdkPreferences.setStringPref(context, null, "DKRetryAttempts", String.valueOf(attempts + 1));
            DeploymentKeyManager.submitDeploymentKey(request.appContext, request.endpoint, request.debugMode, request.featureEnabled, request.extendedMode);
        } catch (Exception e) {
            Logger.logException("TNAT_SDK_Token_Check", e.getMessage(), e);
        }
    }
}
