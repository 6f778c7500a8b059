package app.telemetry;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A latency job's result: packets sent and received, the measured times as text, and the server
 * measured against, with the fields every result carries.
 */
public final class LatencyResult extends CommonJobResult {
    public final int packetsSent;
    public final int packetsReceived;
    public final String measurements;
    public final String server;

    public LatencyResult(long id, long taskId, String taskName, String jobType, String dataEndpoint, long timeOfResult,
            int packetsSent, int packetsReceived, String measurements, String server) {
        super(id, taskId, taskName, jobType, dataEndpoint, timeOfResult);
        this.packetsSent = packetsSent;
        this.packetsReceived = packetsReceived;
        this.measurements = measurements;
        this.server = server;
    }

    @Override
    public void writeTo(JSONObject json) throws JSONException {
        json.put("packets_sent", packetsSent);
        json.put("packets_received", packetsReceived);
        json.put("measurements", measurements);
        json.put("server", server);
    }
}
