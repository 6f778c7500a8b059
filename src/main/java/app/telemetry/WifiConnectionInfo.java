/*
 * Captures the current Wi-Fi connection for a result record. Fields start at NOT_PERFORMED or
 * -16384 defaults, and an UNKNOWN connection type keeps them. A missing Wi-Fi manager or
 * unreadable connection info instead applies resetToUnknown, which sets -32768 and ERROR or
 * UNKNOWN values. Otherwise each field is filled by a ConnectionInformation helper.
 */
package app.telemetry;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;

import java.util.List;

public final class WifiConnectionInfo extends ResultRecordBase {
   public String ssid;
   public String bssid;
   public int rssi;
   public int channel;
   public int linkSpeed;
   public String securityType;
   public int wifiStandard;

   public WifiConnectionInfo(Context context, long time, ConnectionType type) {
      // The base receives true exactly when the type is UNKNOWN, the same case that returns early
      // below.
      super(time, type, type == ConnectionType.UNKNOWN);
      this.ssid = "-16384";
      this.bssid = "-16384";
      this.rssi = -32768;
      this.channel = WifiChannelWidth.NOT_PERFORMED.getValue();
      this.linkSpeed = WifiStandard.NOT_PERFORMED.getValue();
      this.securityType = "-16384";
      this.wifiStandard = WifiSecurityType.NOT_PERFORMED.getValue();
      if (type == ConnectionType.UNKNOWN) {
         return;
      }

      WifiHelper wifiHelper = WifiHelper.getInstance(context);
      if (wifiHelper == null || !wifiHelper.hasWifiManager()) {
         this.resetToUnknown();
         Diagnostics.logMessage(LogLevel.ERROR.low, "TUConnection_WIFI_Info", "WifiManager system service could not be acquired when creating WiFi info object", null);
      } else {
         boolean locationUsable = UtilityFunctions.isLocationUsable(context);
         // Scan results are read only when location is usable; otherwise the helpers that take
         // them receive null.
         List<ScanResult> scanResults = null;
         WifiInfo info = null;

         try {
            info = wifiHelper.getConnectionInfo();
            if (locationUsable) {
               scanResults = wifiHelper.getScanResults();
            }
         } catch (ProbeException e) {
            Diagnostics.logMessage(LogLevel.WARNING.high, "TUConnection_WIFI_Info", "TUWifiManagerException failed to get WifiInfo: " + e.getMessage(), e);
         }

         if (info == null) {
            this.resetToUnknown();
         } else {
            this.ssid = ConnectionInformation.getWifiSsid(context, info);
            // bssid is set before the channel lookup because getWifiChannelWidth reads this.bssid.
            this.bssid = ConnectionInformation.getWifiBssid(context, info);
            this.rssi = ConnectionInformation.getWifiFrequency(context, info, scanResults);
            this.channel = ConnectionInformation.getWifiChannelWidth(scanResults, locationUsable, this.bssid);
            this.linkSpeed = ConnectionInformation.getWifiStandard(context, info);
            this.securityType = ConnectionInformation.getWifiProvisionerName(context, info);
            this.wifiStandard = ConnectionInformation.getWifiSecurityType(info);
         }
      }
   }

   /**
    * Applied when the Wi-Fi state could not be read, as distinct from the NOT_PERFORMED defaults
    * kept for an UNKNOWN type.
    */
   public final void resetToUnknown() {
      this.ssid = "-32768";
      this.bssid = "-32768";
      this.rssi = -32768;
      this.channel = WifiChannelWidth.UNKNOWN.getValue();
      this.linkSpeed = WifiStandard.ERROR.getValue();
      this.securityType = "-32768";
      this.wifiStandard = WifiSecurityType.ERROR.getValue();
   }
}
