/*
 * Immutable holder for a single AdaptiveSettings reference.
 */
package app.telemetry;

public final class SettingsHolder {
   public final AdaptiveSettings config;

   public SettingsHolder(AdaptiveSettings config) {
      this.config = config;
   }
}
