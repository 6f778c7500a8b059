/*
 * Maps ThroughputUploadTestConfig objects to JSON objects and back, one array element per config
 * in list order. Optional fields are left out on write when null and replaced by defaults on read.
 * The Converter2 methods cast their arguments and delegate.
 */
package app.telemetry;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts between ThroughputUploadTestConfig lists and JSON arrays. Any JSONException is reported through
 * errorReporter, and the caller gets an empty result, never a partial one.
 */
public final class TestConfigConverter implements Converter2 {
    /**
     * Notified once per failed list or array conversion; the call carries no details of the error.
     */
    public final AdaptiveSettings errorReporter;

    public TestConfigConverter(final AdaptiveSettings errorReporter) {
        this.errorReporter = errorReporter;
    }

    /**
     * An argument that is not a JSONArray throws ClassCastException rather than reaching the error
     * reporter.
     */
    @Override
    public final Object convertBack(Object o) {
        return fromJsonArray((JSONArray) o);
    }

    @Override
    public final Object convert(Object o) {
        return toJsonArray((List) o);
    }

    public final JSONArray toJsonArray(List<ThroughputUploadTestConfig> testConfigs) {
        JSONArray array;
        try {
            array = new JSONArray();
            for (final ThroughputUploadTestConfig config : testConfigs) {
                array.put(toJson(config));
            }
        } catch (final JSONException e) {
            errorReporter.reportError();
            array = new JSONArray();
        }
        return array;
    }

    /**
     * test_size is written as its integer code, and timeout_ms, monitor_collection_rate_ms and
     * probability appear only when non-null.
     */
    public final JSONObject toJson(ThroughputUploadTestConfig config) throws JSONException {
        final JSONObject obj = new JSONObject();
        obj.put("url", config.getUrl());
        obj.put("http_method", config.getHttpMethod());
        Long timeout = config.getTimeoutMs();
        if (timeout != null) {
            obj.put("timeout_ms", timeout);
        }
        obj.put("url_suffix_range", config.getUrlSuffixRange());
        Long monitor = config.getMonitorCollectionRateMs();
        if (monitor != null) {
            obj.put("monitor_collection_rate_ms", monitor);
        }
        obj.put("test_size", config.getTestSize().getValue());
        Integer probability = config.getProbability();
        if (probability != null) {
            obj.put("probability", probability);
        }
        return obj;
    }

    public final ArrayList<ThroughputUploadTestConfig> fromJsonArray(JSONArray transformed) {
        ArrayList<ThroughputUploadTestConfig> result;
        try {
            result = new ArrayList<>();
            int i = 0;
            int n = transformed.length();
            while (i < n) {
                // getJSONObject throws on a non-object element, which discards the whole list.
                result.add(fromJson(transformed.getJSONObject(i)));
                i++;
            }
        } catch (final JSONException e) {
            errorReporter.reportError();
            result = new ArrayList<>();
        }
        return result;
    }

    /**
     * url, http_method, url_suffix_range and test_size are required and throw when missing. Absent
     * optional fields take defaults: timeout 25000 ms, monitor rate 0 and probability -1. So
     * {"url":"u","http_method":"GET","url_suffix_range":3,"test_size":1} reads with a 25000 ms
     * timeout.
     */
    public final ThroughputUploadTestConfig fromJson(JSONObject source) throws JSONException {
        String url = source.getString("url");
        String method = source.getString("http_method");
        Long timeout = source.has("timeout_ms") ? Long.valueOf(source.optLong("timeout_ms")) : null;
        long timeoutMs = (timeout != null) ? timeout.longValue() : 25000L;
        int suffixRange = source.getInt("url_suffix_range");
        Long monitor = source.has("monitor_collection_rate_ms")
                ? Long.valueOf(source.optLong("monitor_collection_rate_ms"))
                : null;
        long monitorRate = (monitor != null) ? monitor.longValue() : 0L;
        TestSizeProfile size = TestSizeProfile.fromCode(source.getInt("test_size"));
        int probability = source.optInt("probability", -1);
        return new ThroughputUploadTestConfig(url, method, timeoutMs, suffixRange, monitorRate, size, probability);
    }
}
