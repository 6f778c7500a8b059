package app.telemetry;

/**
 * Whether the connection is metered, as a fixed code.
 */
public enum MeteredState {
    UNKNOWN(0),
    NOT_METERED(1),
    METERED(2);

    private final int value;

    MeteredState(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }
}
