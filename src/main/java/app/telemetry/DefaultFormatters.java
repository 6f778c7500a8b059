package app.telemetry;

import format.Formatter;

public final class DefaultFormatters {
    /**
     * Every caller shares the one PriorityDefaults.DEFAULT_PRIORITY instance.
     */
    public static final Formatter DEFAULT_FORMATTER = PriorityDefaults.DEFAULT_PRIORITY;

    public static final Formatter getDefaultFormatter() {
        return DEFAULT_FORMATTER;
    }
}
