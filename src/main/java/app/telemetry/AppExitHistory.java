package app.telemetry;

import android.app.ActivityManager;
import android.app.ApplicationExitInfo;

import java.util.ArrayList;

public final class AppExitHistory extends ActivityManagerBase {
   /**
    * Returns the process exit reasons, or an empty list on any failure. Failures are logged, not
    * thrown.
    */
   public final ArrayList<ExitReason> getExitReasons() {
      ArrayList<ExitReason> exitReasons = new ArrayList<>();

      try {
         if(this.activityManager == null) {
            // The activity manager is fetched lazily on first use and cached on this instance.
            Object service = this.context.getSystemService("activity");
            this.activityManager = (ActivityManager)service;
         }

         // A null package with pid 0 and max 0 requests every available record for this app.
         for(ApplicationExitInfo info : this.activityManager.getHistoricalProcessExitReasons((String)null, 0, 0)) {
            exitReasons.add(new ExitReason(info));
         }
      } catch (IllegalArgumentException e) {
         int level = LogLevel.WARNING.high;
         StringBuilder message = new StringBuilder();
         message.append("getApplicationExitInfo() failed ");
         message.append(e.getMessage());
         Diagnostics.logMessage(level, "TUActivityManager", message.toString(), e);
      } catch (Exception e) {
         int level = LogLevel.WARNING.high;
         StringBuilder message = new StringBuilder();
         message.append("getApplicationExitInfo() failed with unknown Ex ");
         ErrorLogger.logError(e, message, level, "TUActivityManager", e);
      }

      return exitReasons;
   }
}
