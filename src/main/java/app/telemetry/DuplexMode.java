package app.telemetry;

/**
 * Duplex mode of the serving cell; getValue gives the fixed code.
 */
public enum DuplexMode {
    UNKNOWN(0),
    NOT_PERFORMED(1),
    FDD(2),
    TDD(3);

    private final int value;

    DuplexMode(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }
}
