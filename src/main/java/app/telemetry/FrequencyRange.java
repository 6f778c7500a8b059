package app.telemetry;

/**
 * NR frequency range; codes 0-4 are the platform's (UNKNOWN, LOW, MID, HIGH, MMWAVE).
 */
public enum FrequencyRange {
    UNKNOWN(0),
    LOW(1),
    MID(2),
    HIGH(3),
    MMWAVE(4),
    NOT_PERFORMED(5);

    private final int value;

    FrequencyRange(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }
}
