/*
 * Converts WifiNetwork records to JSON and back. The shared measurement fields go through
 * parseBase and toBaseJson, with header keys such as APP_VRS_CODE and the wifi_* scan fields added
 * on top. Checked JSONExceptions from either direction are rethrown undeclared through
 * sneakyThrow, so a missing required key surfaces as a JSONException to the caller.
 */
package app.telemetry;

import org.json.JSONObject;

public final class WifiScanCodec extends JsonCodec2<WifiNetwork> {
    @Override
    public final WifiNetwork deserialize(JSONObject value) {
        try {
            JSONObject json = (JSONObject) value;
            BaseMeasurementInfo baseMeasurementInfo = parseBase(json);
            // wifi_bssid, wifi_ssid, wifi_rssi, wifi_frequency and wifi_capabilities are read with
            // get methods, so a missing one throws and no record is returned.
            String bssid = json.getString("wifi_bssid");
            String ssid = json.getString("wifi_ssid");
            int rssi = json.getInt("wifi_rssi");
            int frequency = json.getInt("wifi_frequency");
            String capabilities = json.getString("wifi_capabilities");
            // Optional integers check has first. A present but non-numeric value still reads as 0
            // through optInt.
            Integer channelWidth = json.has("wifi_channel_width") ? Integer.valueOf(json.optInt("wifi_channel_width")) : null;
            Integer standard = json.has("wifi_standard") ? Integer.valueOf(json.optInt("wifi_standard")) : null;
            String informationElements = json.has("wifi_information_elements") ? json.optString("wifi_information_elements") : null;
            // The scan location is stored as a JSON string and handed to DeviceLocation.parser,
            // which receives null when the key is absent.
            DeviceLocation scanLocation = DeviceLocation.parser.parse(json.has("wifi_scan_location") ? json.optString("wifi_scan_location") : null);
            // Every header key from APP_VRS_CODE to CONFIG_HASH is required. DB_VRS_CODE,
            // ANDROID_SDK, REPORT_CONFIG_REVISION and REPORT_CONFIG_ID are read as int and
            // CLIENT_VRS_CODE as long.
            String appVersionCode = json.getString("APP_VRS_CODE");
            String dcVersionCode = json.getString("DC_VRS_CODE");
            int dbVersionCode = json.getInt("DB_VRS_CODE");
            String androidVersion = json.getString("ANDROID_VRS");
            int androidSdk = json.getInt("ANDROID_SDK");
            long clientVersionCode = json.getLong("CLIENT_VRS_CODE");
            String cohortId = json.getString("COHORT_ID");
            int reportConfigRevision = json.getInt("REPORT_CONFIG_REVISION");
            int reportConfigId = json.getInt("REPORT_CONFIG_ID");
            String configHash = json.getString("CONFIG_HASH");
            String connectionId = json.has("CONNECTION_ID") ? json.optString("CONNECTION_ID") : null;
            // The common measurement fields come from parseBase. CONNECTION_START_TIME is
            // optional and stays null when missing.
            return new WifiNetwork(baseMeasurementInfo.id, baseMeasurementInfo.taskId, baseMeasurementInfo.taskName, baseMeasurementInfo.jobType, baseMeasurementInfo.timeOfResult, baseMeasurementInfo.dataEndpoint, appVersionCode, dcVersionCode, dbVersionCode, androidVersion, androidSdk, clientVersionCode, cohortId, reportConfigRevision, reportConfigId, configHash, connectionId, json.has("CONNECTION_START_TIME") ? Long.valueOf(json.optLong("CONNECTION_START_TIME")) : null, bssid, ssid, rssi, frequency, capabilities, channelWidth, standard, informationElements, scanLocation);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * The common result fields and the header keys are always written; each wifi key is written only when non-null. deserialize
     * requires wifi_bssid, wifi_ssid, wifi_rssi, wifi_frequency and wifi_capabilities, so only
     * records with all five set read back.
     */
    @Override
    public final JSONObject serialize(WifiNetwork wifiNetwork) {
        try {
            // toBaseJson writes the common measurement fields that parseBase reads back in
            // deserialize.
            JSONObject json = toBaseJson(wifiNetwork);
            json.put("APP_VRS_CODE", wifiNetwork.appVersionCode);
            json.put("DC_VRS_CODE", wifiNetwork.dcVersionCode);
            json.put("DB_VRS_CODE", wifiNetwork.dbVersionCode);
            json.put("ANDROID_VRS", wifiNetwork.androidVersion);
            json.put("ANDROID_SDK", wifiNetwork.androidSdk);
            json.put("CLIENT_VRS_CODE", wifiNetwork.clientVersionCode);
            json.put("COHORT_ID", wifiNetwork.cohortId);
            json.put("REPORT_CONFIG_REVISION", wifiNetwork.reportConfigRevision);
            json.put("REPORT_CONFIG_ID", wifiNetwork.reportConfigId);
            json.put("CONFIG_HASH", wifiNetwork.configHash);
            // Both connection keys are written only when set, matching deserialize, which treats
            // them as optional.
            String connectionId = wifiNetwork.connectionId;
            if (connectionId != null) {
                json.put("CONNECTION_ID", connectionId);
            }
            Long connectionStartTime = wifiNetwork.connectionStartTime;
            if (connectionStartTime != null) {
                json.put("CONNECTION_START_TIME", connectionStartTime);
            }
            String bssid = wifiNetwork.wifiBssid;
            if (bssid != null) {
                json.put("wifi_bssid", bssid);
            }
            String ssid = wifiNetwork.wifiSsid;
            if (ssid != null) {
                json.put("wifi_ssid", ssid);
            }
            Integer rssi = wifiNetwork.wifiRssi;
            if (rssi != null) {
                json.put("wifi_rssi", rssi);
            }
            Integer frequency = wifiNetwork.wifiFrequency;
            if (frequency != null) {
                json.put("wifi_frequency", frequency);
            }
            String capabilities = wifiNetwork.wifiCapabilities;
            if (capabilities != null) {
                json.put("wifi_capabilities", capabilities);
            }
            Integer channelWidth = wifiNetwork.wifiChannelWidth;
            if (channelWidth != null) {
                json.put("wifi_channel_width", channelWidth);
            }
            Integer standard = wifiNetwork.wifiStandard;
            if (standard != null) {
                json.put("wifi_standard", standard);
            }
            String informationElements = wifiNetwork.wifiInformationElements;
            if (informationElements != null) {
                json.put("wifi_information_elements", informationElements);
            }
            DeviceLocation deviceLocation = wifiNetwork.wifiScanLocation;
            String scanLocation;
            if (deviceLocation != null) {
                // The location is stored as the string from toJson, not as a nested object, so
                // deserialize reads it back with optString and parses it.
                scanLocation = deviceLocation.toJson();
            } else {
                scanLocation = null;
            }
            if (scanLocation != null) {
                json.put("wifi_scan_location", scanLocation);
            }
            return json;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // rethrows checked JSON exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The erased cast rethrows the original throwable unchanged, and the return type lets
        // callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
