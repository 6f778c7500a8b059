/*
 * Immutable holder for a single CachedSdkConfig reference.
 */
package app.telemetry;

public final class ClientHolder {
   public final CachedSdkConfig client;

   public ClientHolder(CachedSdkConfig client) {
      this.client = client;
   }
}
