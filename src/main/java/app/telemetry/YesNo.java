package app.telemetry;

/**
 * A yes/no answer written as a fixed code, NOT_PERFORMED where it was not read.
 */
public enum YesNo {
    NO(0),
    YES(1),
    NOT_PERFORMED(2);

    private final int value;

    YesNo(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }
}
