package app.telemetry;

/**
 * Copies names reported by host detection into the given ExoPlayerAdapter. Only the first two names are
 * stored.
 */
public final class ResultFieldUpdater implements HostDetector.HostDetectionListener{
    public final ExoPlayerAdapter clientResult;

    public ResultFieldUpdater(ExoPlayerAdapter clientResult) {
        this.clientResult = clientResult;
    }

    @Override
    public final void onFinished() {
    }

    @Override
    public final void updateNames(String primaryName, String secondaryName, String tertiaryName) {
        this.clientResult.primaryName = primaryName;
        this.clientResult.secondaryName = secondaryName;
    }
}
