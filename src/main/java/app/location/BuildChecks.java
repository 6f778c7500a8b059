/*
 * Static predicates that compare the running Android API level with fixed version codes. Each
 * version check returns true on that release or any newer one, and the first two methods return
 * true unconditionally.
 */
package app.location;

import android.os.Build;

public abstract class BuildChecks {

    public static final boolean isAlwaysTrue() {
        return true;
    }

    public static final boolean isAlwaysAvailable() {
        return true;
    }

    public static final boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static final boolean isOreoOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static final boolean isROrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    public static final boolean isSOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    }

    public static final boolean isTiramisuOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }
}
