package app.telemetry;

/**
 * Rounds measured values for the report.
 */
public final class Rounding {
    private Rounding() {
    }

    /**
     * The value to two decimal places, half up.
     */
    public static double round(double value) {
        return Math.round(value * 100.0) / 100.0;
    }
}
