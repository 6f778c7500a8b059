package app.telemetry;

/**
 * Carrier aggregation in use, as a fixed code.
 */
public enum CarrierAggregation {
    NOT_PERFORMED(1),
    ERROR(2);

    private final int value;

    CarrierAggregation(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }
}
