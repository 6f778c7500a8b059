package app.telemetry;

import app.telemetry.Scan.ScanType;

/**
 * Stage that accepts every cell event; the state it reports is the scan type read from the source
 * at construction.
 */
public final class AcceptAllStage extends StateMatcher {
   public final ScanType source;

   @Override
   public final ScanType getCurrentState() {
      return this.source;
   }

   @Override
   public final boolean isSatisfied(CellEvent event) {
      return true;
   }

   public AcceptAllStage(Scan.Source scanSource, ConnectivityChangeListener listener) {
      super(listener);
      this.source = scanSource.getScanType();
   }
}
