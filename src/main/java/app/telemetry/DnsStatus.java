package app.telemetry;

/**
 * Outcome of a DNS lookup test, NOT_PERFORMED when none ran.
 */
public enum DnsStatus {
    NOT_PERFORMED(1);

    private final int value;

    DnsStatus(int value) {
        this.value = value;
    }

    public final int code() {
        return value;
    }
}
