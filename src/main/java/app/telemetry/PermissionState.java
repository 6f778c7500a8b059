/*
 * Four permission states, each carrying a fixed integer code from 0 to 3 that getValue returns;
 * for example, PRECISE gives 2.
 */
package app.telemetry;

public enum PermissionState {
    UNKNOWN(0),
    NOT_PERFORMED(1),
    PRECISE(2),
    APPROXIMATE(3);

    private final int value;

    PermissionState(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }

}
