package app.telemetry;

import java.util.List;

/**
 * The host app's foreground state as the trigger conditions read it: the shared foreground flag
 * the task decisions read too. It reports APP_FOREGROUND.
 */
public final class StateHolder extends ScanSourceBase {
    public final ForegroundState appState;
    public final List<ScanType> scanTypes = kotlin.collections.CollectionsKt.listOf(ScanType.APP_FOREGROUND);

    public StateHolder(ForegroundState appState) {
        this.appState = appState;
    }

    @Override
    public final ScanTrigger getScanTrigger() {
        return ScanTrigger.UNKNOWN;
    }

    @Override
    public final List<ScanType> getScanTypes() {
        return scanTypes;
    }
}
