package app.telemetry;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Wi-Fi scan job's result: the networks it saw, with the fields every result carries.
 */
public final class WifiScanResult extends JobResultBase {
    public final long id;
    public final long taskId;
    public final String taskName;
    public final String jobType;
    public final String dataEndpoint;
    public final long timeOfResult;
    public final List<WifiNetwork> scanResults;

    public WifiScanResult(long id, long taskId, String taskName, String jobType, String dataEndpoint, long timeOfResult, List<WifiNetwork> scanResults) {
        this.id = id;
        this.taskId = taskId;
        this.taskName = taskName;
        this.jobType = jobType;
        this.dataEndpoint = dataEndpoint;
        this.timeOfResult = timeOfResult;
        this.scanResults = scanResults;
    }

    @Override
    public long getResultId() {
        return id;
    }

    @Override
    public long getTaskId() {
        return taskId;
    }

    @Override
    public String getTaskName() {
        return taskName;
    }

    @Override
    public String getJobType() {
        return jobType;
    }

    @Override
    public String getDataEndpoint() {
        return dataEndpoint;
    }

    @Override
    public long getTimeOfResult() {
        return timeOfResult;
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
