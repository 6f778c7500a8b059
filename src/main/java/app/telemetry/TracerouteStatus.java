package app.telemetry;

/**
 * Outcome of a traceroute, NOT_PERFORMED when none ran.
 */
public enum TracerouteStatus {
    NOT_PERFORMED(1);

    private final int value;

    TracerouteStatus(int value) {
        this.value = value;
    }

    public final int code() {
        return value;
    }
}
