package app.telemetry;

/**
 * The location permission's accuracy (fine or coarse), as a fixed code.
 */
public enum LocationAccuracy {
    ERROR(2),
    COARSE_ACCURACY(3),
    FINE_ACCURACY(4);

    private final int value;

    LocationAccuracy(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }
}
