package app.telemetry;

/**
 * A condition checked against the task waiting on it, tagged with the ScanType it reports.
 */
public abstract class StateMatcher {
    public final ScanSourceBase context;


    public abstract ScanType getCurrentState();

    public StateMatcher(ScanSourceBase scanSource) {
        this.context = scanSource;
    }


    public abstract boolean isSatisfied(ExecutionContext event);

    /** The id the trigger registry keeps it under: its scan type's name. */
    public String id() {
        return getCurrentState().name();
    }
}
