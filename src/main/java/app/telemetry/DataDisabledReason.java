/*
 * Defines four constants, each paired with a fixed int code from 0 to 3 in declaration order;
 * getValue returns that code.
 */
package app.telemetry;

public enum DataDisabledReason {
    DATA_DISABLED_REASON_USER(0),
    DATA_DISABLED_REASON_POLICY(1),
    DATA_DISABLED_REASON_CARRIER(2),
    DATA_DISABLED_REASON_THERMAL(3);

    private final int value;

    DataDisabledReason(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }
}
