package app.telemetry;

/**
 * Whether the user has given the SDK consent to collect and send data; the SDK sets it.
 */
public final class ConsentChecker {
    public volatile boolean consent;

    public ConsentChecker(boolean consent) {
        this.consent = consent;
    }

    public final boolean hasConsent() {
        return consent;
    }
}
