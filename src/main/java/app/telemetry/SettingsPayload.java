package app.telemetry;

/**
 * A settings download; its content is what a SettingsStore applies.
 */
public final class SettingsPayload {
    public static final class Content {
    }
}
