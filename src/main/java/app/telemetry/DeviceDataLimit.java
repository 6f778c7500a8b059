package app.telemetry;

/**
 * How many bytes the whole SDK may use per period; 0 or less means no limit.
 */
public final class DeviceDataLimit {
    public final long maxBytes;
    public final long periodMillis;
    public final int usageType;

    public DeviceDataLimit(long maxBytes, long periodMillis, int usageType) {
        this.maxBytes = maxBytes;
        this.periodMillis = periodMillis;
        this.usageType = usageType;
    }
}
