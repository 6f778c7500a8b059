package app.location;

public abstract class TimeUtils {
    /**
     * The result is negative when end comes before start.
     */
    public static final long timeDiff(long start, long end) {
        return end - start;
    }

    // Bit 0 of the mask set: measure up to the current time instead of end
    public static long elapsedSince$default(long start, long end, int mask, Object unused) {
        if ((mask & 1) != 0) {
            end = System.currentTimeMillis();
        }
        return timeDiff(start, end);
    }
}
