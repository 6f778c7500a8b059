package app.telemetry;

/**
 * Which Wi-Fi bands the device supports, as a fixed code.
 */
public enum WifiBandSupport {
    NOT_PERFORMED(1),
    ERROR(2);

    private final int value;

    WifiBandSupport(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }
}
