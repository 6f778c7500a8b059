package app.telemetry;

import android.os.Bundle;

import com.cyleren.sdk.framework.AutomatedCollection;
import com.cyleren.sdk.framework.SdkState;

/**
 * Inserts a bundle of Wi-Fi scan results. It follows the same export gating as the video insert,
 * but has no null-database or timestamp check.
 */
public final class WifiInsertTask implements Runnable {
   public Bundle scanResults;

   public WifiInsertTask(Bundle scanResults) {
      this.scanResults = scanResults;
   }

   @Override
   public void run() {
      try {
         Logger.info("TNAT_DB_WifiInsert", "*** DB INSERT - WIFI APs ***");
         boolean midExport = SdkState.paused;
         boolean midArchive = SdkState.running;
         // Either flag being set skips the insert and unlocks export.
         if(midExport || midArchive) {
            StringBuilder message = new StringBuilder();
            message.append("Mid export, not inserting WIFI APs record because of: midExport= ");
            message.append(midExport);
            message.append(" midArchive= ");
            message.append(midArchive);
            Logger.info("TNAT_DB_WifiInsert", message.toString());
            AutomatedCollection.unlockForExport();
         } else {
            // When an export is triggered, these scan results are dropped rather than retried.
            boolean exportTriggered = DatabaseUtils.checkAndTriggerExport(SdkState.appContext);
            if(!exportTriggered) {
               boolean inserted = InsertDataHelper.insertWifiScans(this.scanResults);
               StringBuilder result = new StringBuilder();
               result.append("*** DB INSERT DONE: WIFI: ");
               String status;
               if(inserted) {
                  status = "SUCCESS";
               } else {
                  status = "FAIL";
               }

               result.append(status);
               result.append(" ***");
               Logger.info("TNAT_DB_WifiInsert", result.toString());
            }
         }
      } catch (Exception e) {
         Logger.error("TNAT_DB_WifiInsert", "Error during DB Insert.", e);
      }

   }
}
