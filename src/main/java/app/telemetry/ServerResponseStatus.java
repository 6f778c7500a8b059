package app.telemetry;

/**
 * Outcome of a server-response test, NOT_PERFORMED when none ran.
 */
public enum ServerResponseStatus {
    NOT_PERFORMED(1);

    private final int value;

    ServerResponseStatus(int value) {
        this.value = value;
    }

    public final int code() {
        return value;
    }
}
