/*
 * Flattens a download throughput result into a HashMap keyed by THROUGHPUT_DOWNLOAD_* names. The
 * speed, size, status and timing entries are always put. The string diagnostics are put only when
 * non-null, so for those the key is absent rather than mapped to null.
 */
package app.telemetry;

import java.util.HashMap;
import java.util.Map;

public final class ThroughputDownloadMapper implements Converter {
    @Override
    public final Object convert(Object obj) {
        // The cast throws ClassCastException for any object that is not a
        // ThroughputDownloadResult2.
        ThroughputDownloadResult2 throughputDownloadResult = (ThroughputDownloadResult2) obj;
        Map<String, Object> map = new HashMap();
        map.put("THROUGHPUT_DOWNLOAD_SPEED", throughputDownloadResult.downloadSpeed);
        map.put("THROUGHPUT_DOWNLOAD_SPEED_TEST_BYTES_ONLY", throughputDownloadResult.downloadSpeedTestBytesOnly);
        String str = throughputDownloadResult.testServer;
        // A null string leaves its key out entirely, and the same pattern repeats for each
        // optional string below.
        if (str != null) {
            map.put("THROUGHPUT_DOWNLOAD_TEST_SERVER", str);
        }
        String str2 = throughputDownloadResult.awsDiagnostic;
        if (str2 != null) {
            map.put("THROUGHPUT_DOWNLOAD_AWS_DIAGNOSTIC", str2);
        }
        map.put("THROUGHPUT_DOWNLOAD_TEST_SIZE", throughputDownloadResult.testSize);
        map.put("THROUGHPUT_DOWNLOAD_TEST_STATUS", throughputDownloadResult.testStatus);
        map.put("THROUGHPUT_DOWNLOAD_DNS_LOOKUP_TIME", throughputDownloadResult.dnsLookupTime);
        map.put("THROUGHPUT_DOWNLOAD_TTFA", throughputDownloadResult.ttfa);
        map.put("THROUGHPUT_DOWNLOAD_TTFB", throughputDownloadResult.ttfb);
        String str3 = throughputDownloadResult.awsEdgeLocation;
        if (str3 != null) {
            map.put("THROUGHPUT_DOWNLOAD_AWS_EDGE_LOCATION", str3);
        }
        String str4 = throughputDownloadResult.awsXCache;
        if (str4 != null) {
            map.put("THROUGHPUT_DOWNLOAD_AWS_X_CACHE", str4);
        }
        String str5 = throughputDownloadResult.times;
        if (str5 != null) {
            map.put("THROUGHPUT_DOWNLOAD_TIMES", str5);
        }
        String str6 = throughputDownloadResult.cumulativeBytes;
        if (str6 != null) {
            map.put("THROUGHPUT_DOWNLOAD_CUMULATIVE_BYTES", str6);
        }
        String str7 = throughputDownloadResult.events;
        if (str7 != null) {
            map.put("THROUGHPUT_DOWNLOAD_EVENTS", str7);
        }
        // Each call returns a new mutable HashMap.
        return map;
    }
}
