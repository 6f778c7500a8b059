package app.telemetry;

/**
 * Starts a StringBuilder with its first text.
 */
public final class StringBuilders {
    public static StringBuilder of(String first) {
        return new StringBuilder(first);
    }
}
