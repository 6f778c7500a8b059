/*
 * Converts a WifiScanConfig to and from JSON under five fixed keys. toJson writes every field and
 * falls back to an object built from the AdaptiveSettings if any put fails. fromJson overlays only
 * the keys present in the JSON onto a base config.
 */
package app.telemetry;

import org.json.JSONException;
import org.json.JSONObject;

public final class ScanConfigJsonMapper {
    public final AdaptiveSettings mDefaultConfig;

    public ScanConfigJsonMapper(AdaptiveSettings adaptiveSettings) {
        this.mDefaultConfig = adaptiveSettings;
    }

    public final JSONObject toJson(WifiScanConfig wifiScanConfig) {
        JSONObject jSONObject;
        try {
            jSONObject = new JSONObject();
            jSONObject.put("count", wifiScanConfig.scanCount);
            jSONObject.put("same_location_interval_ms", wifiScanConfig.sameLocationIntervalMs);
            jSONObject.put("enable_information_elements", wifiScanConfig.informationElementsEnabled);
            jSONObject.put("information_elements_count", wifiScanConfig.informationElementsCount);
            jSONObject.put("information_elements_byte_limit", wifiScanConfig.informationElementsByteLimit);
        } catch (JSONException unused) {
            // A JSONException from any put discards the partly filled object in favour of the
            // fallback.
            jSONObject = FallbackJsonFactory.createEmptyJson(this.mDefaultConfig);
        }
        return jSONObject;
    }

    public final WifiScanConfig fromJson(JSONObject jSONObject, WifiScanConfig wifiScanConfig) {
        // Null JSON returns the same base instance, not a copy.
        if (jSONObject == null) {
            return wifiScanConfig;
        }
        try {
            // Keeps the JSONException handler below valid for the compiler
            if (false) {
                throw (JSONException) null;
            }
            // Each field takes the JSON value when its key exists and otherwise keeps the base
            // value. For example, {"count":3} over a base with count 5 and interval 1000 gives
            // count 3 and interval 1000. The opt getters return 0 or false for a present but
            // unparseable value instead of throwing.
            WifiScanConfig wifiScanConfig2 = new WifiScanConfig(
                    jSONObject.has("count") ? Integer.valueOf(jSONObject.optInt("count")) : wifiScanConfig.scanCount,
                    jSONObject.has("same_location_interval_ms") ? Long.valueOf(jSONObject.optLong("same_location_interval_ms")) : wifiScanConfig.sameLocationIntervalMs,
                    jSONObject.has("enable_information_elements") ? Boolean.valueOf(jSONObject.optBoolean("enable_information_elements")) : wifiScanConfig.informationElementsEnabled,
                    jSONObject.has("information_elements_count") ? Integer.valueOf(jSONObject.optInt("information_elements_count")) : wifiScanConfig.informationElementsCount,
                    jSONObject.has("information_elements_byte_limit") ? Integer.valueOf(jSONObject.optInt("information_elements_byte_limit")) : wifiScanConfig.informationElementsByteLimit);
            return wifiScanConfig2;
        } catch (JSONException unused) {
            // The error is reported through the settings object, and the unchanged base config is
            // returned.
            this.mDefaultConfig.reportError();
            return wifiScanConfig;
        }
    }
}
