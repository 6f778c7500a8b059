/*
 * Exposes the shared PriorityDefaults.DEFAULT_PRIORITY AppState both as a constant and through a
 * static getter.
 */
package app.telemetry;

public final class DefaultFormatters {
    public static final AppState DEFAULT_FORMATTER = PriorityDefaults.DEFAULT_PRIORITY;

    public static final AppState getDefaultFormatter() {
        return DEFAULT_FORMATTER;
    }
}
