package app.telemetry;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Wi-Fi scan job's result: the networks it saw, with the fields every result carries.
 */
public final class WifiScanResult extends CommonJobResult {
    public final List<WifiNetwork> scanResults;

    public WifiScanResult(long id, long taskId, String taskName, String jobType, String dataEndpoint, long timeOfResult, List<WifiNetwork> scanResults) {
        super(id, taskId, taskName, jobType, dataEndpoint, timeOfResult);
        this.scanResults = scanResults;
    }

    @Override
    public void writeTo(JSONObject json) throws JSONException {
        JSONArray items = new JSONArray();
        for (WifiNetwork network : scanResults) {
            items.put(network.toJson());
        }
        json.put("WIFI_RESULT_ITEMS", items);
    }
}
