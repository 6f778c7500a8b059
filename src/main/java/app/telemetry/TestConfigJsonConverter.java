/*
 * Writes each ThroughputDownloadTestConfig as a JSON object keyed by url, timeout_ms,
 * monitor_collection_rate_ms, test_size and probability, and parses such arrays back. The untyped
 * convert and convertBack entry points cast their argument and delegate to the array methods.
 * Optional keys that were absent come back as defaults, not null, so a config read back can differ
 * from the one written.
 */
package app.telemetry;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts lists of ThroughputDownloadTestConfig to and from JSON arrays. Any JSONException is reported to
 * the logger and yields an empty result.
 */
public final class TestConfigJsonConverter implements Converter2 {
    public final AdaptiveSettings logger;

    public TestConfigJsonConverter(AdaptiveSettings logger) {
        this.logger = logger;
    }

    public JSONArray toJsonArray(List<ThroughputDownloadTestConfig> data) {
        JSONArray array = new JSONArray();
        JSONArray value;
        try {
            for (ThroughputDownloadTestConfig item : data) {
                // One failing element discards the whole array, because the catch replaces it with
                // an empty one.
                array.put(toJson(item));
            }
            value = array;
        } catch (JSONException e) {
            this.logger.reportError();
            value = new JSONArray();
        }
        return value;
    }

    public JSONObject toJson(ThroughputDownloadTestConfig data) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("url", data.getUrl());
        // Null optional values are left out instead of being written as JSON null; url and
        // test_size are always written.
        if (data.getTimeoutMs() != null) {
            json.put("timeout_ms", data.getTimeoutMs());
        }
        if (data.getMonitorCollectionRateMs() != null) {
            json.put("monitor_collection_rate_ms", data.getMonitorCollectionRateMs());
        }
        // The profile is stored by its value, which fromJson reads back as an int through
        // TestSizeProfile.fromCode.
        json.put("test_size", data.getTestSize().getValue());
        if (data.getProbability() != null) {
            json.put("probability", data.getProbability());
        }
        return json;
    }

    @Override
    public Object convert(Object data) {
        return toJsonArray((List) data);
    }

    @Override
    public Object convertBack(Object jsonArr) {
        return fromJsonArray((JSONArray) jsonArr);
    }

    public ThroughputDownloadTestConfig fromJson(JSONObject jsonObj) throws JSONException {
        // url and test_size are required, and their absence throws JSONException.
        String url = jsonObj.getString("url");
        Long timeoutMs = !jsonObj.has("timeout_ms") ? null : Long.valueOf(jsonObj.optLong("timeout_ms"));
        // An absent timeout becomes 25000 ms and an absent monitor rate becomes 0; for example, an
        // object holding only url and a valid test_size gives timeout 25000, rate 0 and
        // probability -1.
        long timeout = (timeoutMs == null) ? 25000L : timeoutMs.longValue();
        Long monitorRate;
        if (!jsonObj.has("monitor_collection_rate_ms")) {
            monitorRate = null;
        } else {
            monitorRate = Long.valueOf(jsonObj.optLong("monitor_collection_rate_ms"));
        }
        long monitorCollectionRate = (monitorRate != null) ? monitorRate.longValue() : 0L;
        // A missing probability is stored as -1, never null.
        return new ThroughputDownloadTestConfig(url, Long.valueOf(timeout), Long.valueOf(monitorCollectionRate), TestSizeProfile.fromCode(jsonObj.getInt("test_size")), Integer.valueOf(jsonObj.optInt("probability", -1)));
    }

    public ArrayList<ThroughputDownloadTestConfig> fromJsonArray(JSONArray jsonArr) {
        ArrayList<ThroughputDownloadTestConfig> value;
        try {
            ArrayList<ThroughputDownloadTestConfig> list = new ArrayList<>();
            int i = 0;
            int length = jsonArr.length();
            while (i < length) {
                list.add(fromJson(jsonArr.getJSONObject(i)));
                i++;
            }
            value = list;
        } catch (JSONException e) {
            this.logger.reportError();
            value = new ArrayList<>();
        }
        return value;
    }
}
