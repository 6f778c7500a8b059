package app.telemetry;

import com.google.android.gms.location.Priority;

/**
 * The priority a location request is made with, as the fused location provider's code.
 */
public enum LocationRequestPriority {
    PRIORITY_HIGH_ACCURACY(Priority.PRIORITY_HIGH_ACCURACY),
    PRIORITY_BALANCED_POWER_ACCURACY(Priority.PRIORITY_BALANCED_POWER_ACCURACY),
    PRIORITY_LOW_POWER(Priority.PRIORITY_LOW_POWER),
    PRIORITY_NO_POWER(Priority.PRIORITY_PASSIVE);

    private final int value;

    LocationRequestPriority(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }
}
