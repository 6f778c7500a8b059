package app.telemetry;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * The SDK's static log front. Every call becomes one row with a LogLevel code; rows go to the
 * sink (the LogSession that Diagnostics created for the SDK's config) once one is set, and to
 * logcat while enabled (debug rows only when verbose).
 */
public final class Logger {
    public static final LogLevel LOGGING = LogLevel.DEBUG;
    public static volatile LogSession sink;
    public static volatile boolean enabled = true;
    public static volatile boolean verbose;
    /** Set by callers that hit an error reading their own state, for the next export to report. */
    public static volatile boolean errorReported;
    public static volatile long startTime;

    public static void setStartTime(long millis) {
        startTime = millis;
    }

    public static void log(int level, String tag, String message, Throwable exc) {
        write(level, tag, message, stackTrace(exc));
    }

    public static void write(int level, String tag, String message, String stackTrace) {
        String text = message == null ? "" : message;
        if (enabled && (verbose || !LogLevel.DEBUG.contains(level))) {
            if (LogLevel.isError(level)) {
                Log.e(tag, text);
            } else if (LogLevel.isWarning(level)) {
                Log.w(tag, text);
            } else {
                Log.i(tag, text);
            }
        }
        LogSession session = sink;
        if (session != null) {
            session.writeLog(level, tag, text, stackTrace);
        }
    }

    public static void log(String tag, String message) {
        write(LogLevel.DEBUG.low, tag, message, null);
    }

    public static void debug(String tag, String message) {
        write(LogLevel.DEBUG.low, tag, message, null);
    }

    public static void info(String tag, String message) {
        write(LogLevel.INFO.low, tag, message, null);
    }

    public static void warn(String tag, String message) {
        write(LogLevel.WARNING.low, tag, message, null);
    }

    /** A warning whose detail (a value or a reason) goes where an error's stack trace would. */
    public static void logWarning(String tag, String message, String detail) {
        write(LogLevel.WARNING.low, tag, message, detail);
    }

    public static void error(String tag, String message) {
        write(LogLevel.ERROR.low, tag, message, null);
    }

    public static void error(String tag, String message, Throwable exc) {
        log(LogLevel.ERROR.low, tag, message, exc);
    }

    public static void logException(String tag, String message, Throwable exc) {
        error(tag, message, exc);
    }

    public static void errorCode(int level, String tag, String message, Throwable exc) {
        log(level, tag, message, exc);
    }

    /** An error whose detail (an exception's text or a joined trace) stands as the stack trace. */
    public static void errorDetail(String tag, String message, String detail) {
        write(LogLevel.ERROR.low, tag, message, detail);
    }

    public static String stackTrace(Throwable exc) {
        if (exc == null) {
            return null;
        }
        StringWriter writer = new StringWriter();
        exc.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
