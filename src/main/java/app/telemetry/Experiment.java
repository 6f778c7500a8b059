package app.telemetry;

/**
 * The request a SettingsStore's settings were fetched with.
 */
public final class Experiment {
}
