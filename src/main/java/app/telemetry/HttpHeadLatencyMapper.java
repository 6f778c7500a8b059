/*
 * Converts an HttpHeadLatencyJobResult into a map holding at most one entry, HTTP_HEAD_LATENCY: a
 * JSON array string of each latency result's toJson output, in list order.
 */
package app.telemetry;

import java.util.HashMap;

import org.json.JSONArray;

public final class HttpHeadLatencyMapper implements Converter {

    @Override
    public final Object convert(Object in) {
        HttpHeadLatencyJobResult result = (HttpHeadLatencyJobResult) in;
        HashMap<String, Object> map = new HashMap<>();
        JSONArray array = new JSONArray();
        for (TestResult testResult : result.latencyList) {
            array.put(testResult.toJson());
        }
        final String jsonStr = array.toString();
        if (jsonStr != null) {
            map.put("HTTP_HEAD_LATENCY", jsonStr);
        }
        return map;
    }
}
