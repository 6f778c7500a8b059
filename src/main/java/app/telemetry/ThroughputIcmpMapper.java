/*
 * Flattens an IcmpThroughputResult into a string-keyed map for reporting. There are 22 fields,
 * each copied under a THROUGHPUT_ICMP_ key only when non-null. Values keep their boxed type, so
 * the map mixes Integer, Double and String. Null fields are left out rather than stored, so a
 * missing key means the result had no value, and a result with every field null yields an empty
 * map. Any other argument type fails the cast with ClassCastException.
 */
package app.telemetry;

import java.util.HashMap;

public final class ThroughputIcmpMapper implements Converter {
    @Override
    public final Object convert(Object result) {
        IcmpThroughputResult r = (IcmpThroughputResult) result;
        HashMap<String, Object> map = new HashMap<>();

        // Ping configuration fields, namely packet count, size, delay and the argument string, use
        // keys containing CONFIG.
        Integer packetCount = r.packetCount;
        if (packetCount != null) map.put("THROUGHPUT_ICMP_CONFIG_PACKET_COUNT", packetCount);

        Integer packetSize = r.packetSize;
        if (packetSize != null) map.put("THROUGHPUT_ICMP_CONFIG_PACKET_SIZE", packetSize);

        Integer packetDelay = r.packetDelay;
        if (packetDelay != null) map.put("THROUGHPUT_ICMP_CONFIG_PACKET_DELAY", packetDelay);

        String arguments = r.arguments;
        if (arguments != null) map.put("THROUGHPUT_ICMP_CONFIG_ARGUMENTS", arguments);

        // Latency figures are copied as the result holds them; nothing here derives them from
        // other fields.
        Double maxLatency = r.maxLatency;
        if (maxLatency != null) map.put("THROUGHPUT_ICMP_MAX_LATENCY", maxLatency);

        Double minLatency = r.minLatency;
        if (minLatency != null) map.put("THROUGHPUT_ICMP_MIN_LATENCY", minLatency);

        Double avgLatency = r.avgLatency;
        if (avgLatency != null) map.put("THROUGHPUT_ICMP_AVG_LATENCY", avgLatency);

        Integer packetsSent = r.packetsSent;
        if (packetsSent != null) map.put("THROUGHPUT_ICMP_PACKETS_SENT", packetsSent);

        Integer packetsLost = r.packetsLost;
        if (packetsLost != null) map.put("THROUGHPUT_ICMP_PACKETS_LOST", packetsLost);

        // The loss percentage is taken from the result, not recomputed from packetsSent and
        // packetsLost.
        Double packetsLostPercentage = r.packetsLostPercentage;
        if (packetsLostPercentage != null) map.put("THROUGHPUT_ICMP_PACKETS_LOST_PERCENTAGE", packetsLostPercentage);

        Integer bytesSent = r.bytesSent;
        if (bytesSent != null) map.put("THROUGHPUT_ICMP_BYTES_SENT", bytesSent);

        // Status and server of the ping part; the traceroute status below has its own key.
        Integer testStatus = r.testStatus;
        if (testStatus != null) map.put("THROUGHPUT_ICMP_TEST_STATUS", testStatus);

        String testServer = r.testServer;
        if (testServer != null) map.put("THROUGHPUT_ICMP_TEST_SERVER", testServer);

        // Traceroute outcome fields share this map with the ping fields and are told apart by the
        // THROUGHPUT_ICMP_TRACEROUTE_ prefix.
        Integer tracerouteTestStatus = r.tracerouteTestStatus;
        if (tracerouteTestStatus != null) map.put("THROUGHPUT_ICMP_TRACEROUTE_TEST_STATUS", tracerouteTestStatus);

        String tracerouteNodeInfo = r.tracerouteNodeInfo;
        if (tracerouteNodeInfo != null) map.put("THROUGHPUT_ICMP_TRACEROUTE_NODE_INFO", tracerouteNodeInfo);

        Integer tracerouteTtl = r.tracerouteTtl;
        if (tracerouteTtl != null) map.put("THROUGHPUT_ICMP_TRACEROUTE_TTL", tracerouteTtl);

        String events = r.events;
        if (events != null) map.put("THROUGHPUT_ICMP_EVENTS", events);

        // Traceroute configuration keys contain TRACEROUTE_CONFIG, which keeps them apart from the
        // ping configuration keys above.
        Integer tracerouteConfigPacketDelay = r.tracerouteConfigPacketDelay;
        if (tracerouteConfigPacketDelay != null) map.put("THROUGHPUT_ICMP_TRACEROUTE_CONFIG_PACKET_DELAY", tracerouteConfigPacketDelay);

        Integer tracerouteConfigPacketCount = r.tracerouteConfigPacketCount;
        if (tracerouteConfigPacketCount != null) map.put("THROUGHPUT_ICMP_TRACEROUTE_CONFIG_PACKET_COUNT", tracerouteConfigPacketCount);

        Integer tracerouteConfigMaxHopCount = r.tracerouteConfigMaxHopCount;
        if (tracerouteConfigMaxHopCount != null) map.put("THROUGHPUT_ICMP_TRACEROUTE_CONFIG_MAX_HOP_COUNT", tracerouteConfigMaxHopCount);

        Integer tracerouteConfigMaxNodeTimeout = r.tracerouteConfigMaxNodeTimeout;
        if (tracerouteConfigMaxNodeTimeout != null) map.put("THROUGHPUT_ICMP_TRACEROUTE_CONFIG_MAX_NODE_TIMEOUT", tracerouteConfigMaxNodeTimeout);

        Integer tracerouteConfigIpMaskCount = r.tracerouteConfigIpMaskCount;
        if (tracerouteConfigIpMaskCount != null) map.put("THROUGHPUT_ICMP_TRACEROUTE_CONFIG_IP_MASK_COUNT", tracerouteConfigIpMaskCount);

        // A new HashMap is built on every call.
        return map;
    }
}
