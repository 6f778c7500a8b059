package app.telemetry;

/**
 * The part the connection detail records (cell and Wi-Fi) share: when the record was taken, for
 * which connection type, and whether collection was skipped so the defaults stand.
 */
public abstract class ResultRecordBase {
   public final long time;
   public final ConnectionType connectionType;
   public final boolean skipped;

   public ResultRecordBase(long time, ConnectionType connectionType, boolean skipped) {
      this.time = time;
      this.connectionType = connectionType;
      this.skipped = skipped;
   }
}
