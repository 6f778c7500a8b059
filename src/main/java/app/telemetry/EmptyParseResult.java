package app.telemetry;

/**
 * A page parse that found nothing yet: its text starts empty and is set once a link is found.
 */
public final class EmptyParseResult extends FetchResult {
    public EmptyParseResult() {
        super("");
    }
}
