package app.telemetry;

/**
 * Whether the device supports a feature, as a fixed code.
 */
public enum SupportState {
    UNKNOWN(0),
    NOT_PERFORMED(1),
    UNSUPPORTED(2),
    SUPPORTED(3);

    private final int value;

    SupportState(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }
}
