package util;

import android.content.Context;

/** Holds the application context that AppInitializer hands over at start-up. */
public final class ContextUtil {
    private static Context context;

    private ContextUtil() {
    }

    public static void init(Context applicationContext) {
        context = applicationContext.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
