/*
 * Lists check outcomes, each tied to a fixed integer code from 0 to 4 that getValue returns.
 */
package app.telemetry;

public enum CheckState {
    UNKNOWN(0),
    NOT_PERFORMED(1),
    ERROR(2),
    NOT_ACTIVE(3),
    ACTIVE(4);

    private final int value;

    CheckState(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }
}
