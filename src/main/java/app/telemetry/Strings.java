package app.telemetry;

/**
 * Where the SDK reads its hidden strings (header names, file names, the expiry hidden in a
 * server's salt). They stay hidden: nothing is decoded, every call gives the empty string, and
 * whatever needs the decoded text fails as it would without it.
 */
public final class Strings {
    public static String decode(String encoded) {
        return "";
    }
}
