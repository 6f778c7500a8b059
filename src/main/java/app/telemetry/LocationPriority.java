package app.telemetry;

public enum LocationPriority {
    PRIORITY_NO_POWER(0),
    PRIORITY_BALANCED_POWER_ACCURACY(1),
    PRIORITY_HIGH_ACCURACY(2),
    PRIORITY_LOW_POWER(3);

    private static final String TAG = LocationPriority.class.getSimpleName();
    public int priority;

    LocationPriority(int value) {
        priority = value;
    }

    /**
     * An unknown value is logged as a warning and falls back to PRIORITY_BALANCED_POWER_ACCURACY,
     * so this never returns null.
     */
    public static LocationPriority fromPriority(int p) {
        for (LocationPriority priority : LocationPriority.values()) {
            if (priority.priority == p) {
                return priority;
            }
        }
        Logger.logWarning(TAG, "Wrong value for location type: " + p, "Value passed in method is out of range <0,3>");
        return PRIORITY_BALANCED_POWER_ACCURACY;
    }

    public final int getPriority() {
        return priority;
    }
}
