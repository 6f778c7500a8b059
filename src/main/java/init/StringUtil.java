package init;

/** String helpers for the init package. */
final class StringUtil {
    private StringUtil() {
    }

    /** The two strings one after the other; a null counts as empty. */
    static String join(String first, String second) {
        return (first == null ? "" : first) + (second == null ? "" : second);
    }
}
