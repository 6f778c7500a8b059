package app.telemetry;

import android.content.Context;

/**
 * The application context a running test hands to the helpers it calls.
 */
public final class ContextHolder {
    public static Context context;
}
