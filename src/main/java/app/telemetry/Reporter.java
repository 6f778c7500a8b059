package app.telemetry;

/**
 * The video job's reporter; the job keeps it and calls nothing on it.
 */
public final class Reporter {
}
