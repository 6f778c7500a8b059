/*
 * Matcher stage whose isSatisfied accepts every event and whose getCurrentState returns the scan
 * source given at construction.
 */
package app.telemetry;

public final class AcceptAllStage extends StateMatcher {
   public final ScanType source;

   @Override
   public final ScanType getCurrentState() {
      return this.source;
   }

   @Override
   public final boolean isSatisfied(ExecutionContext event) {
      return true;
   }

   public AcceptAllStage(ScanType scanSource, ConnectivityChangeListener listener) {
      super(listener);
      this.source = scanSource;
   }
}
