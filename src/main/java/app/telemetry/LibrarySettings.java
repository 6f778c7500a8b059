package app.telemetry;

/**
 * The settings LibraryVersionReader is made with; the reader keeps them and reads none yet.
 */
public final class LibrarySettings {
}
