package app.telemetry;

public final class Joiner {
    /**
     * A null argument becomes the text "null", per Java concatenation.
     */
    public static String concat(String str, String str2) {
        return str + str2;
    }

    /**
     * The same joining under the name the command builders call.
     */
    public static String join(String str, String str2) {
        return concat(str, str2);
    }
}
