package app.telemetry;

/**
 * Roaming state of the connection, as a fixed code.
 */
public enum RoamingState {
    UNKNOWN(0),
    NOT_PERFORMED(1);

    private final int value;

    RoamingState(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }
}
