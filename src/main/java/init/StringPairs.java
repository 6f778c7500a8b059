/*
 * Passes gh and code to StringUtil.join and returns its result.
 */
package init;

public final class StringPairs {
    public static String concat(String gh, String code) {
        return StringUtil.join(gh, code);
    }
}
