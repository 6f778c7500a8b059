package app.telemetry;

/**
 * How the location scans a cell scan controller waits on are made; the controller only keeps it.
 */
public interface ScanPolicy {
}
