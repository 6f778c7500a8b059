package app.telemetry;

/**
 * Security type of the connected Wi-Fi network, as a fixed code.
 */
public enum WifiSecurity {
    NOT_PERFORMED(1),
    ERROR(2);

    private final int value;

    WifiSecurity(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }
}
