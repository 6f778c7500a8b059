package app.telemetry;

/**
 * Empty holder type with no members.
 */
public final class ConfigHolder4 {
}
