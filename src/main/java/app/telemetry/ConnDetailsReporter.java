package app.telemetry;

import android.content.Context;

import com.cyleren.sdk.framework.SdkState;

/**
 * One connection detail report, built by ConnectionInformation.createConnectionReporter and run
 * from the network queue. It carries the identity of the connection it was made for (BSSID and
 * SSID for Wi-Fi; cell, area, PLMN, technology and provider for mobile), reads the matching
 * details record when it runs, writes both to the SDK log and keeps the report time per
 * transport, which the interval check reads back through getLastReportTime.
 */
public final class ConnDetailsReporter implements Runnable {
   public final Context context;
   public final boolean isWifi;
   public final long timestamp;
   /** False when the details cannot be read (no Wi-Fi info or location permission) and nothing forces the report. */
   public final boolean enabled;
   public String bssid;
   public String ssid;
   public long cid;
   public int lac;
   public String mcc;
   public String mnc;
   public int technology;
   public String provider;

   public ConnDetailsReporter(Context context, boolean isWifi, boolean forceEnabled, long timestamp) {
      this.context = context;
      this.isWifi = isWifi;
      this.timestamp = timestamp;
      this.enabled = forceEnabled || (isWifi ? ConnectionInformation.hasWifiInfoPermission(context)
              : UtilityFunctions.isLocationPermitted(context, true));
   }

   public static long getLastReportTime(Context context, boolean isWifi) {
      return SdkPreferences.getLongPref(context, prefKey(isWifi));
   }

   public static String prefKey(boolean isWifi) {
      return isWifi ? "ConnectionReportTimeWifi" : "ConnectionReportTimeMobile";
   }

   @Override
   public void run() {
      try {
         StringBuilder report = new StringBuilder();
         if (isWifi) {
            WifiConnectionInfo info = new WifiConnectionInfo(context, timestamp, SdkState.networkClass);
            report.append("[").append(bssid).append(",").append(ssid).append(",").append(info.rssi)
                    .append(",").append(info.channel).append(",").append(info.linkSpeed).append(",")
                    .append(info.securityType).append(",").append(info.wifiStandard).append("]");
         } else {
            CellConnectionInfo info = new CellConnectionInfo(context, timestamp, SdkState.networkClass);
            report.append("[").append(cid).append(",").append(lac).append(",").append(mcc).append(",")
                    .append(mnc).append(",").append(technology).append(",").append(provider).append(",")
                    .append(info.networkOperator).append(",").append(info.signalStrength).append(",")
                    .append(info.cellFrequency).append(",").append(info.cellBandwidth).append(",")
                    .append(info.connectionType).append(",").append(info.dataAllowed).append(",")
                    .append(info.cellNrState).append("]");
         }
         SdkPreferences.setLongPref(context, prefKey(isWifi), timestamp);
         Logger.info("TUConnectionDetailsReporter", report.toString());
      } catch (Exception e) {
         Diagnostics.logMessage(LogLevel.WARNING.low, "TUConnectionDetailsReporter", "Connection details report failed", e);
      }
   }
}
