package app.telemetry;

import java.util.ArrayList;
import java.util.List;

/**
 * The bytes tasks have used, by task and usage type, and the SDK's device-wide limit.
 */
public final class DataUsageTracker {
    public static final int USAGE_ANY = 0;

    public volatile DeviceDataLimit deviceDataLimit = new DeviceDataLimit(0L, 0L, USAGE_ANY);
    private final List<Entry> entries = new ArrayList<>();

    private static final class Entry {
        final String taskName;
        final int usageType;
        final long bytes;
        final long timeMillis;

        Entry(String taskName, int usageType, long bytes, long timeMillis) {
            this.taskName = taskName;
            this.usageType = usageType;
            this.bytes = bytes;
            this.timeMillis = timeMillis;
        }
    }

    public final DeviceDataLimit getDeviceDataLimit() {
        return deviceDataLimit;
    }

    public final synchronized void record(String taskName, int usageType, long bytes, long timeMillis) {
        entries.add(new Entry(taskName, usageType, bytes, timeMillis));
    }

    /**
     * Bytes used within the last periodMillis, of the given usage type (USAGE_ANY for all), by
     * the given task or, with deviceWide, by every task. The unused arguments are the call's
     * defaults.
     */
    public static long calculateUsage(DataUsageTracker tracker, Object unused, long periodMillis, int usageType,
                                      ExecutionContext task, boolean deviceWide, int defaults) {
        long since = System.currentTimeMillis() - periodMillis;
        long total = 0L;
        synchronized (tracker) {
            for (Entry entry : tracker.entries) {
                if (entry.timeMillis < since) {
                    continue;
                }
                if (usageType != USAGE_ANY && entry.usageType != usageType) {
                    continue;
                }
                if (!deviceWide && (task == null || !task.getName().equals(entry.taskName))) {
                    continue;
                }
                total += entry.bytes;
            }
        }
        return total;
    }
}
