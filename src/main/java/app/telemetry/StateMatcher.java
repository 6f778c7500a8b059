package app.telemetry;

import app.telemetry.Triggers.ScanType;

/**
 * A condition checked against a CellEvent, tagged with the ScanType it reports.
 */
public abstract class StateMatcher {
    public final ScanSourceBase context;


    public abstract ScanType getCurrentState();

    public StateMatcher(ScanSourceBase scanSource) {
        this.context = scanSource;
    }


    public abstract boolean isSatisfied(CellEvent event);
}
