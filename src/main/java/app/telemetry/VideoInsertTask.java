package app.telemetry;

import com.cyleren.sdk.framework.AutomatedCollection;
import com.cyleren.sdk.framework.SdkState;

/**
 * Inserts one video throughput record into the SDK database, unless an export or archive is in
 * progress.
 */
public final class VideoInsertTask implements Runnable {
   public ThroughputSnapshot videoRecord;

   public VideoInsertTask(ThroughputSnapshot videoRecord) {
      this.videoRecord = videoRecord;
   }

   @Override
   public void run() {
      try {
         Logger.info("TNAT_DB_VideoInsert", "*** DB INSERT - VIDEO data ***");
         if(SdkState.getDatabase() == null) {
            Logger.info("TNAT_DB_VideoInsert", "DB instance null. DB insert aborted.");
         } else {
            // Either an export or an archive in progress blocks the insert.
            boolean midExport = SdkState.midExport;
            boolean midArchive = SdkState.midArchive;
            if(midExport || midArchive) {
               StringBuilder message = new StringBuilder();
               message.append("Mid export, not inserting VIDEO record because of: midExport= ");
               message.append(midExport);
               message.append(" midArchive= ");
               message.append(midArchive);
               Logger.info("TNAT_DB_VideoInsert", message.toString());
               // Releases the export lock when the insert is skipped.
               AutomatedCollection.unlockForExport();
            } else {
               // Records older than lastSrTime are discarded silently apart from a warning.
               if(SdkState.lastSrTime > this.videoRecord.testTimestamp) {
                  Logger.warn("TNAT_DB_VideoInsert", "Dropping video test due to old timestamp");
                  return;
               }

               // If this call starts an export, the record is not inserted at all.
               boolean exportTriggered = DatabaseUtils.checkAndTriggerExport(SdkState.appContext);
               if(!exportTriggered) {
                  boolean inserted = InsertDataHelper.insertVideoRow(this.videoRecord);
                  StringBuilder result = new StringBuilder();
                  result.append("*** DB INSERT DONE: VIDEO: ");
                  String status;
                  if(inserted) {
                     status = "SUCCESS";
                  } else {
                     status = "FAIL";
                  }

                  result.append(status);
                  result.append(" ***");
                  Logger.info("TNAT_DB_VideoInsert", result.toString());
               }
            }
         }
      } catch (Exception e) {
         Logger.error("TNAT_DB_VideoInsert", "Error during DB Insert.", e);
      }

   }
}
