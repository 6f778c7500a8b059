package app.telemetry;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stored result of one traceroute: the fields every result carries, the hops and events as
 * JSON arrays, the endpoint traced and its IP address; the report holds them under
 * TracerouteMapper's keys.
 */
public final class TracerouteResult extends CommonJobResult {
    public final JSONArray traceroute;
    public final JSONArray events;
    public final String endpoint;
    public final String ipAddress;

    public TracerouteResult(long id, long taskId, String taskName, String jobType, String dataEndpoint, long timeOfResult,
            JSONArray traceroute, JSONArray events, String endpoint, String ipAddress) {
        super(id, taskId, taskName, jobType, dataEndpoint, timeOfResult);
        this.traceroute = traceroute;
        this.events = events;
        this.endpoint = endpoint;
        this.ipAddress = ipAddress;
    }

    @Override
    public void writeTo(JSONObject json) throws JSONException {
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) new TracerouteMapper().convert(this)).entrySet()) {
            json.put((String) entry.getKey(), entry.getValue());
        }
    }
}
