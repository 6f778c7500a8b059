package app.telemetry;

/**
 * A yes/no check result; NOT_PERFORMED where it was not read, ERROR where reading failed.
 */
public enum CheckResult {
    NO(0),
    YES(1),
    NOT_PERFORMED(2),
    ERROR(3);

    private final int value;

    CheckResult(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }
}
