package app.telemetry;

/**
 * Hands on the device's memory and storage figures as the reports carry them: byte counts, where
 * a count that is not positive means unknown (null).
 */
public final class MemoryUnitConverter {

    public final Long convert(long bytes) {
        return bytes > 0 ? Long.valueOf(bytes) : null;
    }

    public final Long runSafely(Long bytes) {
        return bytes == null ? null : convert(bytes.longValue());
    }
}
