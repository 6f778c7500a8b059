package app.telemetry;

/**
 * Whether the cell is a closed subscriber group (CSG) cell that restricts access, as a fixed code.
 */
public enum CsgStatus {
    CSG_NOT_PERFORMED(1),
    CSG_NOT_RESTRICTED(2),
    CSG_RESTRICTED(3);

    private final int value;

    CsgStatus(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }
}
