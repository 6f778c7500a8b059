package app.telemetry;

/**
 * Receives start, stop and update events for a CellEvent. Each update also carries a didReport
 * flag.
 */
public interface FsListener {
    void onStarted(CellEvent cellEvent);

    void onStopped(CellEvent cellEvent);

    void onUpdated(CellEvent cellEvent, boolean didReport);
}
