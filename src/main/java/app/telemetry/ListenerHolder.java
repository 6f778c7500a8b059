/*
 * Holds a single replaceable ResultListener, which receives a scan source and its list of results.
 */
package app.telemetry;

import java.util.List;


public final class ListenerHolder {
   public ResultListener listener;

   public final void setListener(ResultListener listener) {
      this.listener = listener;
   }

   public interface ResultListener {
      void onResults(ScanSourceBase source, List<? extends ScanType> results);
   }
}
