package app.telemetry;

public final class PriorityDefaults {
    /**
     * Priority used when none is given.
     */
    public static final Priority DEFAULT_PRIORITY = Priority.BACKGROUND;
}
