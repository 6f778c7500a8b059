package app.telemetry;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Wi-Fi information-elements job's result: the elements it read, with the fields every result
 * carries.
 */
public final class WifiInformation extends CommonJobResult {
    public final String informationElements;

    public WifiInformation(long id, long taskId, String taskName, long timeOfResult, String jobType, String dataEndpoint, String informationElements) {
        super(id, taskId, taskName, jobType, dataEndpoint, timeOfResult);
        this.informationElements = informationElements;
    }

    @Override
    public void writeTo(JSONObject json) throws JSONException {
        if (informationElements != null) {
            json.put("wifi_information_elements", informationElements);
        }
    }
}
