package app.telemetry;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes a job result to JSON and reads it back; this base writes and reads the fields every
 * result carries, under the same keys as JobResultBase.toJson, and each codec adds its own.
 * Every common field is required on read.
 */
public abstract class JsonCodec2<T extends JobResultBase> {
    public JSONObject serialize(T result) {
        return toBaseJson(result);
    }

    public abstract T deserialize(JSONObject json);

    public final JSONObject toBaseJson(JobResultBase result) {
        try {
            return result.commonJson();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public final BaseMeasurementInfo parseBase(JSONObject json) {
        try {
            return new BaseMeasurementInfo(json.getLong("id"), json.getLong("task_id"), json.getString("task_name"),
                    json.getString("job_type"), json.getLong("time_of_result"), json.getString("data_endpoint"));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
