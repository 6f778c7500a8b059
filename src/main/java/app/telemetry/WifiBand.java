package app.telemetry;

/**
 * Band of the connected Wi-Fi network, as a fixed code.
 */
public enum WifiBand {
    NOT_PERFORMED(1),
    ERROR(2);

    private final int value;

    WifiBand(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }
}
