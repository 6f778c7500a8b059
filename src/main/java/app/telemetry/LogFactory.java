package app.telemetry;

/**
 * The listener Diagnostics holds once the SDK's logging is set up. While it is set,
 * Diagnostics.logMessage passes its messages on to Logger, so they reach the log session.
 */
public final class LogFactory implements Diagnostics.SessionListener {
}
