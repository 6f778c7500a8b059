package app.telemetry;

/**
 * Dual-SIM mode of the device, as a fixed code.
 */
public enum DualSimState {
    NOT_PERFORMED(1),
    ERROR(2);

    private final int value;

    DualSimState(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }
}
