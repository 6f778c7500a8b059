package app.telemetry;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stored result of one UDP test: the fields every result carries, and what the test sent and
 * received; the report holds them under UdpResultMapper's keys.
 */
public final class UdpResult extends CommonJobResult {
    public final double echoFactor;
    public final String events;
    public final String host;
    public final String ip;
    public final boolean networkChanged;
    public final int packetsSent;
    public final int payloadSize;
    public final String receivedTimes;
    public final String sentTimes;
    public final int targetSendKbps;
    public final String testName;

    public UdpResult(long id, long taskId, String taskName, String jobType, String dataEndpoint, long timeOfResult,
            double echoFactor, String events, String host, String ip, boolean networkChanged, int packetsSent,
            int payloadSize, String receivedTimes, String sentTimes, int targetSendKbps, String testName) {
        super(id, taskId, taskName, jobType, dataEndpoint, timeOfResult);
        this.echoFactor = echoFactor;
        this.events = events;
        this.host = host;
        this.ip = ip;
        this.networkChanged = networkChanged;
        this.packetsSent = packetsSent;
        this.payloadSize = payloadSize;
        this.receivedTimes = receivedTimes;
        this.sentTimes = sentTimes;
        this.targetSendKbps = targetSendKbps;
        this.testName = testName;
    }

    @Override
    public void writeTo(JSONObject json) throws JSONException {
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) new UdpResultMapper().convert(this)).entrySet()) {
            json.put((String) entry.getKey(), entry.getValue());
        }
    }
}
