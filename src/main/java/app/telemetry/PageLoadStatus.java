package app.telemetry;

/**
 * Outcome of a page-load test, NOT_PERFORMED when none ran.
 */
public enum PageLoadStatus {
    NOT_PERFORMED(1);

    private final int value;

    PageLoadStatus(int value) {
        this.value = value;
    }

    public final int code() {
        return value;
    }
}
