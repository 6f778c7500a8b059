package app.telemetry;

import android.content.Context;

/**
 * Retry settings; RETRY_DELAYS_MS gives two delays, 2 s and 4 s.
 */
public final class RetryConfig {
   public static final int[] RETRY_DELAYS_MS = new int[]{2000, 4000};

   /**
    * When the preference is missing, it is stored as "0" and 0 is returned. A non-numeric stored
    * value throws NumberFormatException.
    */
   public static int getRetryAttempts(Context context) {
      String key = "DKRetryAttempts";
      String stored = SdkPreferences.getStringPref(context, (String)null, key);
      int attempts;
      if(stored == null) {
         SdkPreferences.setStringPref(context, (String)null, key, "0");
         attempts = 0;
      } else {
         attempts = Integer.parseInt(stored);
      }

      return attempts;
   }
}
