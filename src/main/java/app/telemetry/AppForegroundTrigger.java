package app.telemetry;

/**
 * Satisfied while the app is in the foreground.
 */
public final class AppForegroundTrigger extends StateMatcher {
    public final StateHolder stateHolder;
    public final ScanType triggerKind = ScanType.APP_FOREGROUND;

    public AppForegroundTrigger(StateHolder stateHolder) {
        super(stateHolder);
        this.stateHolder = stateHolder;
    }

    @Override
    public final ScanType getCurrentState() {
        return this.triggerKind;
    }

    @Override
    public final boolean isSatisfied(ExecutionContext executionContext) {
        return this.stateHolder.appState.flag.get();
    }
}
