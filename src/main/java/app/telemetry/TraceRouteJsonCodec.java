package app.telemetry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json converter for TracerouteResult objects.
 * @see JsonCodec2
 * @see TracerouteResult
 */
public final class TraceRouteJsonCodec extends JsonCodec2<TracerouteResult> {

    /**
     * Convert a TracerouteResult object to a JSONObject.
     * @param tracerouteResult Object to be converted.
     * @return Converted JSONObject.
     * @throws IllegalArgumentException if json cannot be created.
     */
    @Override
    public final JSONObject serialize(TracerouteResult tracerouteResult) {
        JSONObject jsonObj = super.serialize(tracerouteResult);
        try {
        // TIME is always written on top of the base fields. The four optional fields are omitted
        // when null.
        jsonObj.put("TIME", tracerouteResult.timeOfResult);
        if (tracerouteResult.traceroute != null) {
            jsonObj.put("TRACEROUTE", tracerouteResult.traceroute);
        }
        if (tracerouteResult.events != null) {
            jsonObj.put("TR_EVENTS", tracerouteResult.events);
        }
        if (tracerouteResult.endpoint != null) {
            jsonObj.put("TR_ENDPOINT", tracerouteResult.endpoint);
        }
        if (tracerouteResult.ipAddress != null) {
            jsonObj.put("TR_IP_ADDRESS", tracerouteResult.ipAddress);
        }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return jsonObj;
    }

    /**
     * Converts a JSONObject to a TracerouteResult.
     * @param jsonObject json to be converted to object
     * @return TracerouteResult
     * @throws IllegalArgumentException if unable to parse json
     */
    @Override
    public final TracerouteResult deserialize(JSONObject jsonObject) {
        BaseMeasurementInfo baseMeasurementInfo = parseBase(jsonObject);
        // optString gives "" for a missing key, and new JSONArray("") throws JSONException.
        // A missing TRACEROUTE or TR_EVENTS is therefore decoded as null, while a missing endpoint
        // or IP decodes as "" rather than null.
        String traceroute = jsonObject.optString("TRACEROUTE");
        String events = jsonObject.optString("TR_EVENTS");
        String endpoint = jsonObject.optString("TR_ENDPOINT");
        String ipAddress = jsonObject.optString("TR_IP_ADDRESS");
        try {
        return new TracerouteResult(baseMeasurementInfo.id,
                baseMeasurementInfo.taskId,
                baseMeasurementInfo.taskName,
                baseMeasurementInfo.jobType,
                baseMeasurementInfo.dataEndpoint,
                baseMeasurementInfo.timeOfResult,
                jsonObject.has("TRACEROUTE") ? new JSONArray(traceroute) : null,
                jsonObject.has("TR_EVENTS") ? new JSONArray(events) : null,
                endpoint,
                ipAddress);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
