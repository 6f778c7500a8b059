package app.telemetry;

import app.network.HttpConfig;

/**
 * Builds probe tasks that all share the one HTTP config, connectivity info and result sink given
 * at construction.
 */
public final class ProbeFactory {
   public final HttpConfig httpConfig;
   public final ConnectivityInfo locationSettings;
   public final ResultSink resultSink;

   public ProbeFactory(HttpConfig httpConfig, ConnectivityInfo locationSettings, ResultSink resultSink) {
      this.httpConfig = httpConfig;
      this.locationSettings = locationSettings;
      this.resultSink = resultSink;
   }

   /**
    * Each call returns a new task; the three collaborators are passed by reference, not copied.
    */
   public final ProbeTask createTask() {
      return new ProbeTaskImpl(this.httpConfig, this.locationSettings, this.resultSink);
   }
}
