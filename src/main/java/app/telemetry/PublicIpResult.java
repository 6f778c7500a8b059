package app.telemetry;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device's public IP address as one job found it, with the fields every result carries.
 */
public final class PublicIpResult extends CommonJobResult {
    public final String publicIp;

    public PublicIpResult(long id, long taskId, String taskName, String jobType, String dataEndpoint, long timeOfResult, String publicIp) {
        super(id, taskId, taskName, jobType, dataEndpoint, timeOfResult);
        this.publicIp = publicIp;
    }

    @Override
    public void writeTo(JSONObject json) throws JSONException {
        if (publicIp != null) {
            json.put("public_ip", publicIp);
        }
    }
}
