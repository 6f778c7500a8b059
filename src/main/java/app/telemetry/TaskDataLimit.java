package app.telemetry;

/**
 * How many bytes one task may use per period; 0 or less means no limit.
 */
public final class TaskDataLimit {
    public final long maxBytes;
    public final long periodMillis;
    public final int usageType;

    public TaskDataLimit(long maxBytes, long periodMillis, int usageType) {
        this.maxBytes = maxBytes;
        this.periodMillis = periodMillis;
        this.usageType = usageType;
    }
}
