/*
 * Flattens a TracerouteResult into a report map, serialising its JSON arrays to text and leaving
 * out fields that are absent.
 */
package app.telemetry;

import java.util.HashMap;

import org.json.JSONArray;

public final class TracerouteMapper implements Converter {
    @Override
    public final Object convert(Object result) {
        TracerouteResult r = (TracerouteResult) result;
        HashMap<String, Object> map = new HashMap<>();

        // Put without a null check, so TIME is always present, unlike every other key here.
        map.put("TIME", r.timeOfResult);

        JSONArray traceroute = r.traceroute;
        // Each array becomes its JSON text, for example [1,2]; a null array leaves its key out of
        // the map.
        String tracerouteStr = traceroute != null ? traceroute.toString() : null;
        if (tracerouteStr != null) map.put("TRACEROUTE", tracerouteStr);

        JSONArray events = r.events;
        String eventsStr = events != null ? events.toString() : null;
        if (eventsStr != null) map.put("TR_EVENTS", eventsStr);

        String endpoint = r.endpoint;
        if (endpoint != null) map.put("TR_ENDPOINT", endpoint);

        String ipAddress = r.ipAddress;
        if (ipAddress != null) map.put("TR_IP_ADDRESS", ipAddress);

        return map;
    }
}
