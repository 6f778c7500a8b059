package app.telemetry;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stored result of one ICMP test with its traceroute: the fields every result carries, the
 * settings it ran with and what it measured, each null when unknown; the report holds them under
 * ThroughputIcmpMapper's keys.
 */
public final class IcmpThroughputResult extends CommonJobResult {
    public final Integer packetCount;
    public final Integer packetSize;
    public final Integer packetDelay;
    public final String arguments;
    public final Double maxLatency;
    public final Double minLatency;
    public final Double avgLatency;
    public final Integer packetsSent;
    public final Integer packetsLost;
    public final Double packetsLostPercentage;
    public final Integer bytesSent;
    public final Integer testStatus;
    public final String testServer;
    public final Integer tracerouteTestStatus;
    public final String tracerouteNodeInfo;
    public final Integer tracerouteTtl;
    public final String events;
    public final Integer tracerouteConfigPacketDelay;
    public final Integer tracerouteConfigPacketCount;
    public final Integer tracerouteConfigMaxHopCount;
    public final Integer tracerouteConfigMaxNodeTimeout;
    public final Integer tracerouteConfigIpMaskCount;

    public IcmpThroughputResult(long id, long taskId, String taskName, String jobType, String dataEndpoint, long timeOfResult,
            Integer packetCount, Integer packetSize, Integer packetDelay, String arguments, Double maxLatency, Double minLatency, Double avgLatency, Integer packetsSent, Integer packetsLost, Double packetsLostPercentage, Integer bytesSent, Integer testStatus, String testServer, Integer tracerouteTestStatus, String tracerouteNodeInfo, Integer tracerouteTtl, String events, Integer tracerouteConfigPacketDelay, Integer tracerouteConfigPacketCount, Integer tracerouteConfigMaxHopCount, Integer tracerouteConfigMaxNodeTimeout, Integer tracerouteConfigIpMaskCount) {
        super(id, taskId, taskName, jobType, dataEndpoint, timeOfResult);
        this.packetCount = packetCount;
        this.packetSize = packetSize;
        this.packetDelay = packetDelay;
        this.arguments = arguments;
        this.maxLatency = maxLatency;
        this.minLatency = minLatency;
        this.avgLatency = avgLatency;
        this.packetsSent = packetsSent;
        this.packetsLost = packetsLost;
        this.packetsLostPercentage = packetsLostPercentage;
        this.bytesSent = bytesSent;
        this.testStatus = testStatus;
        this.testServer = testServer;
        this.tracerouteTestStatus = tracerouteTestStatus;
        this.tracerouteNodeInfo = tracerouteNodeInfo;
        this.tracerouteTtl = tracerouteTtl;
        this.events = events;
        this.tracerouteConfigPacketDelay = tracerouteConfigPacketDelay;
        this.tracerouteConfigPacketCount = tracerouteConfigPacketCount;
        this.tracerouteConfigMaxHopCount = tracerouteConfigMaxHopCount;
        this.tracerouteConfigMaxNodeTimeout = tracerouteConfigMaxNodeTimeout;
        this.tracerouteConfigIpMaskCount = tracerouteConfigIpMaskCount;
    }

    @Override
    public void writeTo(JSONObject json) throws JSONException {
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) new ThroughputIcmpMapper().convert(this)).entrySet()) {
            json.put((String) entry.getKey(), entry.getValue());
        }
    }
}
