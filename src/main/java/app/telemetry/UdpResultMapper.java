/*
 * Flattens a UdpResult into a HashMap keyed by UDP_ names, as a Converter that takes and returns
 * Object.
 */
package app.telemetry;

import java.util.HashMap;

public final class UdpResultMapper implements Converter {
    @Override
    public final Object convert(Object obj) {
        // The cast throws ClassCastException for any argument that is not a UdpResult.
        UdpResult udpResult = (UdpResult) obj;
        HashMap hashMap = new HashMap<>();
        hashMap.put("UDP_ECHO_FACTOR", Rounding.round(udpResult.echoFactor));
        String str = udpResult.events;
        // Optional strings are left out when null, whereas UDP_TEST_NAME is put without a null
        // check.
        if (str != null) {
            hashMap.put("UDP_EVENTS", str);
        }
        String str2 = udpResult.host;
        if (str2 != null) {
            hashMap.put("UDP_HOST", str2);
        }
        String str3 = udpResult.ip;
        if (str3 != null) {
            hashMap.put("UDP_IP", str3);
        }
        // The boolean is stored as the integer 1 or 0.
        hashMap.put("UDP_NETWORK_CHANGED", udpResult.networkChanged ? 1 : 0);
        hashMap.put("UDP_PACKETS_SENT", udpResult.packetsSent);
        hashMap.put("UDP_PAYLOAD_SIZE", udpResult.payloadSize);
        String str4 = udpResult.receivedTimes;
        if (str4 != null) {
            hashMap.put("UDP_RECEIVED_TIMES", str4);
        }
        String str5 = udpResult.sentTimes;
        if (str5 != null) {
            hashMap.put("UDP_SENT_TIMES", str5);
        }
        hashMap.put("UDP_TARGET_SEND_KBPS", udpResult.targetSendKbps);
        hashMap.put("UDP_TEST_NAME", udpResult.testName);
        return hashMap;
    }
}
