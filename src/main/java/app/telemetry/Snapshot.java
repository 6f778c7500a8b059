package app.telemetry;

/**
 * The settings as a SettingsStore holds them at one moment.
 */
public final class Snapshot {
}
