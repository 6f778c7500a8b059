/*
 * Flattens a WifiNetwork into a HashMap keyed by names such as TIME and WF_SSID. Base and core
 * Wi-Fi fields are always put, possibly as null values. Connection, location and optional Wi-Fi
 * fields are added only when non-null, so a missing key means the value was unknown. Location
 * fields are copied only when a location exists and reports isValid.
 */
package app.telemetry;

import java.util.HashMap;
import java.util.Objects;

public final class ScanResultMapper implements Converter {
    @Override
    public final Object convert(Object o) {
        // Any other input type throws ClassCastException here. A null input passes the cast but
        // fails with NullPointerException at the first field read.
        WifiNetwork JSONObject = (WifiNetwork) o;
        HashMap hashMap = new HashMap();
        Objects.toString(JSONObject);
        // If any of these base values is null, the key is still present with a null value, since
        // HashMap accepts null values.
        hashMap.put("_id", JSONObject.id);
        hashMap.put("TIME", JSONObject.timeOfResult);
        hashMap.put("NAME", JSONObject.taskName);
        hashMap.put("APP_VRS_CODE", JSONObject.appVersionCode);
        hashMap.put("DC_VRS_CODE", JSONObject.dcVersionCode);
        hashMap.put("DB_VRS_CODE", JSONObject.dbVersionCode);
        hashMap.put("ANDROID_VRS", JSONObject.androidVersion);
        hashMap.put("ANDROID_SDK", JSONObject.androidSdk);
        hashMap.put("CLIENT_VRS_CODE", JSONObject.clientVersionCode);
        hashMap.put("COHORT_ID", JSONObject.cohortId);
        hashMap.put("REPORT_CONFIG_REVISION", JSONObject.reportConfigRevision);
        hashMap.put("REPORT_CONFIG_ID", JSONObject.reportConfigId);
        hashMap.put("CONFIG_HASH", JSONObject.configHash);
        // Connection fields are added only when set.
        String connectionId = JSONObject.connectionId;
        if (connectionId != null) {
            hashMap.put("CONNECTION_ID", connectionId);
        }
        Long connectionStartTime = JSONObject.connectionStartTime;
        if (connectionStartTime != null) {
            hashMap.put("CONNECTION_START_TIME", connectionStartTime);
        }
        DeviceLocation location = JSONObject.wifiScanLocation;
        // An invalid location drops the whole block, so none of the altitude or LOC_ keys appear,
        // even if some values are set.
        if (location != null && location.isValid()) {
            Double altitude = location.altitude;
            if (altitude != null) {
                hashMap.put("ALTITUDE", altitude);
            }
            Double latitude = location.latitude;
            if (latitude != null) {
                hashMap.put("LATITUDE", latitude);
            }
            Double longitude = location.longitude;
            if (longitude != null) {
                hashMap.put("LONGITUDE", longitude);
            }
            Double accuracy = location.accuracy;
            if (accuracy != null) {
                hashMap.put("LOC_ACCURACY", accuracy);
            }
            Long age = location.age;
            if (age != null) {
                hashMap.put("LOC_AGE", age);
            }
            Boolean mockingEnabled = location.mockingEnabled;
            // The Boolean becomes 1 or 0, with true giving 1 and false giving 0. Null stays null,
            // and the key is then left out.
            Integer mockingValue = mockingEnabled != null ? mockingEnabled.booleanValue() ? 1 : 0 : null;
            if (mockingValue != null) {
                hashMap.put("LOC_MOCKING_ENABLED", mockingValue);
            }
            Double speed = location.speed;
            if (speed != null) {
                hashMap.put("LOC_SPEED", speed);
            }
            Long time = location.time;
            if (time != null) {
                hashMap.put("LOC_TIME", time);
            }
            String provider = location.provider;
            if (provider != null) {
                hashMap.put("LOC_PROVIDER", provider);
            }
            Double mslAltitudeMeters = location.mslAltitudeMeters;
            if (mslAltitudeMeters != null) {
                hashMap.put("LOC_MSL_ALTITUDE_METERS", mslAltitudeMeters);
            }
            Float mslAltitudeAccuracyMeters = location.mslAltitudeAccuracyMeters;
            if (mslAltitudeAccuracyMeters != null) {
                hashMap.put("LOC_MSL_ALTITUDE_ACCURACY_METERS", mslAltitudeAccuracyMeters);
            }
            Float altitudeAccuracyMeters = location.altitudeAccuracyMeters;
            if (altitudeAccuracyMeters != null) {
                hashMap.put("ALTITUDE_ACCURACY_METERS", altitudeAccuracyMeters);
            }
        }
        // Core Wi-Fi fields are always put, like the base fields above.
        hashMap.put("WF_BSSID", JSONObject.wifiBssid);
        hashMap.put("WF_SSID", JSONObject.wifiSsid);
        hashMap.put("WF_RSSI", JSONObject.wifiRssi);
        hashMap.put("WF_FREQUENCY", JSONObject.wifiFrequency);
        hashMap.put("WF_CAPABILITIES", JSONObject.wifiCapabilities);
        // These Wi-Fi fields are optional and are added only when non-null.
        Integer channelWidth = JSONObject.wifiChannelWidth;
        if (channelWidth != null) {
            hashMap.put("WF_CHANNEL_WIDTH", channelWidth);
        }
        Integer standard = JSONObject.wifiStandard;
        if (standard != null) {
            hashMap.put("WF_STANDARD", standard);
        }
        String informationElements = JSONObject.wifiInformationElements;
        if (informationElements != null) {
            hashMap.put("WF_INFORMATION_ELEMENTS", informationElements);
        }
        return hashMap;
    }
}
