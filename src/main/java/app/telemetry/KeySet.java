package app.telemetry;

/**
 * The set of hidden-string keys a device monitor is given with its cipher.
 */
public final class KeySet {
}
