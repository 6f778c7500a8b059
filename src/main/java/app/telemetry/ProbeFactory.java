package app.telemetry;

/**
 * Builds probe tasks that all share the one HTTP config, connectivity info and result sink given
 * at construction.
 */
public final class ProbeFactory {
   public final ParcelReader httpConfig;
   public final ConnectivityInfo locationSettings;
   public final ErrorSink resultSink;

   public ProbeFactory(ParcelReader httpConfig, ConnectivityInfo locationSettings, ErrorSink resultSink) {
      this.httpConfig = httpConfig;
      this.locationSettings = locationSettings;
      this.resultSink = resultSink;
   }

   /**
    * Each call returns a new task; the three collaborators are passed by reference, not copied.
    */
   public final ProbeTask createTask() {
      return new CellSignalTracker(this.httpConfig, this.locationSettings, this.resultSink);
   }
}
