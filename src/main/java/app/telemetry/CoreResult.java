package app.telemetry;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A core job's result: the items it collected as text, with the fields every result carries.
 */
public final class CoreResult extends CommonJobResult {
    public final String items;

    public CoreResult(long id, long taskId, String taskName, String jobType, String dataEndpoint, long timeOfResult, String items) {
        super(id, taskId, taskName, jobType, dataEndpoint, timeOfResult);
        this.items = items;
    }

    @Override
    public void writeTo(JSONObject json) throws JSONException {
        json.put("items", items);
    }
}
