/*
 * Appends the first exception's message onto the caller's builder, which stays changed, and logs
 * the text with the second exception through Diagnostics.
 */
package app.telemetry;

public final class ErrorLogger {

public static void logError(final Exception exception, final StringBuilder sb, final int severity, final String class_method, final Exception exception2) {
		sb.append(exception.getMessage());
		Diagnostics.logMessage(severity, class_method, sb.toString(), exception2);
	}
}
