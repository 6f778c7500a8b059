package app.telemetry;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Wi-Fi information-elements job's result: the elements it read, with the fields every result
 * carries.
 */
public final class WifiInformation extends JobResultBase {
    public final long id;
    public final long taskId;
    public final String taskName;
    public final long timeOfResult;
    public final String jobType;
    public final String dataEndpoint;
    public final String informationElements;

    public WifiInformation(long id, long taskId, String taskName, long timeOfResult, String jobType, String dataEndpoint, String informationElements) {
        this.id = id;
        this.taskId = taskId;
        this.taskName = taskName;
        this.timeOfResult = timeOfResult;
        this.jobType = jobType;
        this.dataEndpoint = dataEndpoint;
        this.informationElements = informationElements;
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
        if (informationElements != null) {
            json.put("wifi_information_elements", informationElements);
        }
    }
}
