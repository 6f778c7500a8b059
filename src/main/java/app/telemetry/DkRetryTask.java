package app.telemetry;

/**
 * Counts one more deployment-key check attempt ("DKRetryAttempts") and submits the same check
 * again.
 */
public final class DkRetryTask implements Runnable {
    public final RegistrationInfo info;

    public DkRetryTask(RegistrationInfo info) {
        this.info = info;
    }

    @Override
    public void run() {
        try {
            int attempts = RetryConfig.getRetryAttempts(info.context) + 1;
            SdkPreferences.setStringPref(info.context, null, "DKRetryAttempts", String.valueOf(attempts));
            DeploymentKeyManager.submitDeploymentKey(info.context, info.deploymentKey, info.notify,
                    info.retainOnFailure, info.forceCheck);
        } catch (Exception e) {
            Diagnostics.logMessage(LogLevel.WARNING.low, "TURegistration", "DK check retry failed", e);
        }
    }
}
