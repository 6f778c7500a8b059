/*
 * Static entry point that forwards to one shared InitState, whose flag makes later init calls do
 * nothing.
 */
package init;

import android.content.Context;

public final class AppInitializer {

    private static InitState initializer = new InitState();

    public static void init(Context applicationContext) {
        // The argument is reduced to its application context before being passed on.
        initializer.initAll(applicationContext.getApplicationContext());
    }

    public static boolean isInitialized() {
        return initializer.isInitialized();
    }
}
