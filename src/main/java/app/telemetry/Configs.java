package app.telemetry;

/**
 * One set of settings a SettingsStore keeps: its defaults, or those stored under a key.
 */
public final class Configs {
    /** Whether the service state's NR fields are read (CellSignalTracker). */
    public boolean value = true;
}
