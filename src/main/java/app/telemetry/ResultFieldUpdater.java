package app.telemetry;

/**
 * Copies names reported by host detection into the given ClientState. Only the first two names are
 * stored.
 */
public final class ResultFieldUpdater implements HostDetector.HostDetectionListener{
    public final ClientState clientResult;

    public ResultFieldUpdater(ClientState clientResult) {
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
