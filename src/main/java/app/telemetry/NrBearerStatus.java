/*
 * Enumerates bearer status values, each with a fixed integer code from 0 to 5 that getValue
 * returns.
 */
package app.telemetry;

public enum NrBearerStatus {
    UNKNOWN            (0),
    NOT_PERFORMED      (1),
    ERROR              (2),
    FREQUENCY_RANGE_1  (3),
    FREQUENCY_RANGE_2  (4),
    NONE               (5);

    private final int value;

    NrBearerStatus(final int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }

}
