package app.telemetry;

/**
 * Holds a single config source reference.
 */
public final class ConfigWrapper {
   public final ConfigSource config;

   public ConfigWrapper(ConfigSource config) {
      this.config = config;
   }
}
