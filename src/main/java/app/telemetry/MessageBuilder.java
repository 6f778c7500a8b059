package app.telemetry;

/**
 * Starts the StringBuilder that a log message or an exception text is built in.
 */
public final class MessageBuilder {
    public static StringBuilder start(String prefix) {
        return new StringBuilder(prefix);
    }
}
