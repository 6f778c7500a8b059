package app.telemetry;

/**
 * A utility class for building strings using a {@link StringBuilder}.
 *
 * <p>This provides a method for appending multiple string parts to a given {@code StringBuilder} instance
 * in a single call.
 */
public final class StringAppender {
    /**
     * Appends in argument order and returns the same builder. A null string is appended as "null".
     */
    public static StringBuilder appendAll(
            StringBuilder sb,
            String str, String str2, String str3, String str4) {
        sb.append(str);
        sb.append(str2);
        sb.append(str3);
        sb.append(str4);
        return sb;
    }
}
