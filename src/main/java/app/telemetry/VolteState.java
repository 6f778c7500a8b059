package app.telemetry;

/**
 * VoLTE availability, as a fixed code.
 */
public enum VolteState {
    NOT_PERFORMED(1),
    ERROR(2);

    private final int value;

    VolteState(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }
}
