package app.telemetry;

/**
 * State of a SIM slot, as a fixed code.
 */
public enum SimState {
    NOT_PERFORMED(1),
    ERROR(2);

    private final int value;

    SimState(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }
}
