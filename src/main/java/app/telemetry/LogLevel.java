package app.telemetry;

/**
 * Severity bands of the SDK's log rows. A row carries an int code; each band owns the codes from
 * low to high, so a code tells its band without the enum itself.
 */
public enum LogLevel {
    DEBUG(100, 199),
    INFO(200, 299),
    WARNING(300, 399),
    ERROR(400, 499);

    public final int low;
    public final int high;

    LogLevel(int low, int high) {
        this.low = low;
        this.high = high;
    }

    public boolean contains(int code) {
        return code >= low && code <= high;
    }

    public static boolean isError(int code) {
        return ERROR.contains(code);
    }

    public static boolean isWarning(int code) {
        return WARNING.contains(code);
    }
}
