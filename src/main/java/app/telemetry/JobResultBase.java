package app.telemetry;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One job's result as it is stored and uploaded: the fields every result carries, and its own
 * fields, which writeTo adds to the report JSON.
 */
public abstract class JobResultBase {
    public abstract long getResultId();

    public abstract long getTaskId();

    public abstract String getTaskName();

    public abstract String getJobType();

    public abstract String getDataEndpoint();

    public abstract long getTimeOfResult();

    public abstract void writeTo(JSONObject json) throws JSONException;

    /**
     * The report JSON of this result: the common fields under the result table's column names,
     * then the result's own fields.
     */
    public final JSONObject toJson() throws JSONException {
        JSONObject json = commonJson();
        writeTo(json);
        return json;
    }

    /**
     * The common fields alone.
     */
    public final JSONObject commonJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", getResultId());
        json.put("task_id", getTaskId());
        json.put("task_name", getTaskName());
        json.put("job_type", getJobType());
        json.put("data_endpoint", getDataEndpoint());
        json.put("time_of_result", getTimeOfResult());
        return json;
    }
}
