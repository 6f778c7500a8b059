package app.telemetry;

/**
 * Checks tasks against the data limits and keeps the last usage it measured.
 */
public final class DataLimiter {
    public final DataUsageTracker usageTracker;
    public volatile long lastUsage;
    public volatile long lastLimit;

    public DataLimiter(DataUsageTracker usageTracker) {
        this.usageTracker = usageTracker;
    }

    public final void recordUsage(long usage, long maxBytes, long periodMillis, ExecutionContext task) {
        lastUsage = usage;
        lastLimit = maxBytes;
    }
}
