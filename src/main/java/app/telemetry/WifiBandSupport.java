package app.telemetry;

/**
 * Whether the device supports a Wi-Fi band, as a fixed code.
 */
public enum WifiBandSupport {
    UNKNOWN(0),
    NOT_PERFORMED(1),
    ERROR(2),
    NOT_SUPPORTED(3),
    SUPPORTED(4);

    private final int value;

    WifiBandSupport(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }
}
