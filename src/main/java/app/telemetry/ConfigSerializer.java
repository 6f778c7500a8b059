/*
 * Converts a ConfigRecord to JSON and back. toJson writes url, key, client name and client
 * version, and adds user_agent only when it is set. fromJson reads the same keys, taking each
 * absent one from a fallback record, so a partial JSON object replaces only the fields it carries.
 */
package app.telemetry;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public final class ConfigSerializer {
    public final AdaptiveSettings errorReporter;

    public ConfigSerializer(AdaptiveSettings errorReporter) {
        this.errorReporter = errorReporter;
    }

    public final JSONObject toJson(ConfigRecord configRecord) {
        Objects.toString(configRecord);
        try {
            JSONObject json = new JSONObject();
            json.put("url", configRecord.url);
            json.put("key", configRecord.key);
            json.put("client_name", configRecord.clientName);
            json.put("client_version", configRecord.clientVersion);
            String userAgent = configRecord.userAgent;
            // user_agent is optional: a null agent leaves the key out rather than writing a null
            // value.
            if (userAgent != null) {
                json.put("user_agent", userAgent);
            }
            return json;
        } catch (JSONException e) {
            // On a JSON failure the result comes from FallbackJsonFactory instead of a partial
            // object.
            return FallbackJsonFactory.createEmptyJson(errorReporter);
        }
    }

    /**
     * Merges json over configRecord. For example, if json holds url "x" and no key field, the
     * result takes url "x" and keeps the fallback's key. A null json returns configRecord itself.
     */
    public final ConfigRecord fromJson(JSONObject json, ConfigRecord configRecord) {
        if (json != null) {
            String url;
            String key;
            String clientName;
            String clientVersion;
            String userAgent;
            // optString gives a non-null string for a present key, so each fallback below applies
            // when its key is absent from json.
            if (json.has("url")) {
                url = json.optString("url");
            } else {
                url = null;
            }
            if (url == null) {
                url = configRecord.url;
            }
            if (json.has("key")) {
                key = json.optString("key");
            } else {
                key = null;
            }
            if (key == null) {
                key = configRecord.key;
            }
            if (json.has("client_name")) {
                clientName = json.optString("client_name");
            } else {
                clientName = null;
            }
            if (clientName == null) {
                clientName = configRecord.clientName;
            }
            if (json.has("client_version")) {
                clientVersion = json.optString("client_version");
            } else {
                clientVersion = null;
            }
            if (clientVersion == null) {
                clientVersion = configRecord.clientVersion;
            }
            if (json.has("user_agent")) {
                userAgent = json.optString("user_agent");
            } else {
                userAgent = null;
            }
            if (userAgent == null) {
                userAgent = configRecord.userAgent;
            }
            // Whenever json is non-null a new record is built, even if no key matched; in that
            // case it copies every field of configRecord.
            return new ConfigRecord(url, key, clientName, clientVersion, userAgent);
        }
        return configRecord;
    }
}
