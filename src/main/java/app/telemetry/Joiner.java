package app.telemetry;

public final class Joiner {
    /**
     * A null argument becomes the text "null", per Java concatenation.
     */
    public static String concat(String str, String str2) {
        return str + str2;
    }
}
