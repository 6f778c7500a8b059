/*
 * Exposes BACKGROUND as the shared default AppState, fixed at class load.
 */
package app.telemetry;

public final class PriorityDefaults {
    public static final AppState DEFAULT_PRIORITY = AppState.BACKGROUND;
}
