/*
 * Keeps logging state for the whole process in static fields: the last config, a listener that
 * turns on forwarding to Logger, and one session per config key. createSession fills the session
 * map and getSession reads it.
 */
package app.telemetry;

import android.content.Context;

import java.util.Arrays;
import java.util.HashMap;

public final class Diagnostics {
    public static SdkConfig config = null;
    public static SessionListener listener = null;
    /**
     * Raw map keyed by SdkConfig.key, whose values are read back as LogSession.
     */
    public static final HashMap sessions = new HashMap();

    public interface SessionListener {
    }

    /**
     * A null or empty key returns null without reading the map. An unknown key also returns null.
     */
    public static LogSession getSession(String str) {
        if (str != null && !str.isEmpty()) {
            return (LogSession) sessions.get(str);
        }
        return null;
    }

    public static void logException(String tag, Exception exc, String message) {
        // Matches on the class name text. A DeadSystemException is logged as a warning with its
        // stack trace appended; any other exception is logged as an error.
        if (exc.getClass().toString().contains("DeadSystemException")) {
            logMessage(LogLevel.WARNING.low, tag, "DeadSystemException thrown: " + message + Arrays.toString(exc.getStackTrace()), exc);
            return;
        }
        ErrorLogger.logError(exc, new StringBuilder().append("Exception thrown: ").append(message), LogLevel.ERROR.low, tag, exc);
    }

    public static void logMessage(int level, String tag, String message, Exception exc) {
        // Messages reach Logger only after a listener is set.
        if (listener != null) {
            Logger.log(level, tag, message, exc);
        } else {
            // Without a listener only the shared log manager instance is read.
            LogManager instance = LogManager.instance;
        }
    }

    public static boolean isExportPending(Context context) {
        boolean exportPending = false;
        if (context == null) {
            return false;
        }
        try {
            String stringPref = SdkPreferences.getStringPref(context, null, "sharedPreferencePendingExportLogs");
            // Boolean.valueOf gives true only for "true", in any letter case. A missing value, any
            // other text or an exception gives false.
            exportPending = Boolean.valueOf(stringPref).booleanValue();
            return exportPending;
        } catch (Exception e) {
            return exportPending;
        }
    }

    public static LogSession createSession(SdkConfig sdkConfig) {
        // The config is stored before the key check, so even a config with no key replaces the
        // shared one.
        config = sdkConfig;
        String key = sdkConfig.key;
        if (key == null || key.isEmpty()) {
            return null;
        }
        String sessionKey = sdkConfig.key;
        // Each key gets one LogManager. A later call with the same key returns the existing
        // manager even if the config differs.
        if (!sessions.containsKey(sessionKey)) {
            sessions.put(sessionKey, new LogManager(sdkConfig));
        }
        return getSession(sessionKey);
    }
}
