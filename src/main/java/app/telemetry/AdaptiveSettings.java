package app.telemetry;

/**
 * The error reporter that parsers, codecs, schedulers and thread factories are built with: each
 * failure they catch is reported here and becomes a warning row in the SDK's log.
 */
public class AdaptiveSettings {
    public void reportError() {
        Logger.warn("TUErrorReporter", "Error reported");
    }

    /** Reports a clean-up the scheduler had to make (duplicate tasks dropped from its store). */
    public void flush() {
        Logger.warn("TUErrorReporter", "Duplicate tasks removed");
    }
}
