package app.telemetry;

/**
 * EN-DC availability read from the ServiceState; getValue gives the fixed code.
 */
public enum EndcState {
    UNKNOWN(0),
    NOT_PERFORMED(1),
    NOT_AVAILABLE(2),
    AVAILABLE(3);

    private final int value;

    EndcState(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }
}
