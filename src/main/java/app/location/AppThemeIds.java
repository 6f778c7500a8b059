/*
 * Holds one theme resource id as a constant, set in the static initializer.
 */
package app.location;

public final class AppThemeIds {
    public static final int themeResId;

    static {
        themeResId = 2131951878;
    }
}
