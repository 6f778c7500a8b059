package app.telemetry;

/**
 * The settings as a SettingsStore holds them at one moment.
 */
public final class Snapshot {
    /** The settings' values; ServiceStateReader reads its value (whether NR fields are read). */
    public Configs data = new Configs();
}
