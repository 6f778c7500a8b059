package app.telemetry;

/**
 * A permission's state as the SDK records it. 0 to 2 are the shared unknown, not performed and
 * error codes.
 */
public enum PermissionStatus {
    UNKNOWN(0),
    NOT_PERFORMED(1),
    ERROR(2),
    GRANTED(3),
    DENIED(4),
    NOT_AVAILABLE(5);

    private final int value;

    PermissionStatus(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }
}
