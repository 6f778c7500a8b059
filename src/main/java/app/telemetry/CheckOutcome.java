package app.telemetry;

/**
 * The battery state a battery condition waits for, and the scan type it reports.
 */
public enum CheckOutcome {
    OK,
    LOW;

    public final ScanType toScanType() {
        return this == OK ? ScanType.BATTERY_OK : ScanType.BATTERY_LOW;
    }
}
