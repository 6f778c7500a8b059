package app.telemetry;

/**
 * Whether mobile data is allowed on the connection, as a fixed code.
 */
public enum DataAllowance {
    NOT_PERFORMED(1),
    ERROR(2),
    NOT_ALLOWED(3),
    ALLOWED(4);

    private final int value;

    DataAllowance(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }
}
