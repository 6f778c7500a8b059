/*
 * Wraps one AdaptiveSettings reference, fixed when the holder is built.
 */
package app.telemetry;

public final class ConfigHolder {
    public final AdaptiveSettings settings;

    public ConfigHolder(AdaptiveSettings adaptiveSettings) {
        this.settings = adaptiveSettings;
    }
}
