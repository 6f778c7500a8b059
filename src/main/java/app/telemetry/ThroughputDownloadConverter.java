/*
 * Converts ThroughputDownloadResult2 to and from a flat JSON object. Base measurement fields go
 * through the inherited toBaseJson and parseBase. THROUGHPUT_DOWNLOAD_ keys hold the speeds,
 * server, diagnostics, timings and raw series. Failures, including JSONException, are rethrown
 * unchanged through sneakyThrow, so callers receive checked exceptions that the signatures do not
 * declare.
 */
package app.telemetry;

import org.json.JSONObject;

public final class ThroughputDownloadConverter extends JsonCodec2<ThroughputDownloadResult2> {
    @Override
    public JSONObject serialize(ThroughputDownloadResult2 data) {
        return serializeResult(data);
    }

    /**
     * Base fields are written first by the parent toBaseJson. Numeric fields are always written.
     * String fields are written only when non-null, so their keys are absent rather than null.
     */
    public JSONObject serializeResult(ThroughputDownloadResult2 data) {
        try {
            JSONObject json = toBaseJson(data);
            // JSONObject.put with a double throws JSONException for NaN or infinite speeds, and
            // that exception then escapes via sneakyThrow.
            json.put("THROUGHPUT_DOWNLOAD_SPEED", data.downloadSpeed);
            json.put("THROUGHPUT_DOWNLOAD_SPEED_TEST_BYTES_ONLY", data.downloadSpeedTestBytesOnly);
            String str = data.testServer;
            if (str != null) {
                json.put("THROUGHPUT_DOWNLOAD_TEST_SERVER", str);
            }
            String str2 = data.awsDiagnostic;
            if (str2 != null) {
                json.put("THROUGHPUT_DOWNLOAD_AWS_DIAGNOSTIC", str2);
            }
            json.put("THROUGHPUT_DOWNLOAD_TEST_SIZE", data.testSize);
            json.put("THROUGHPUT_DOWNLOAD_TEST_STATUS", data.testStatus);
            json.put("THROUGHPUT_DOWNLOAD_DNS_LOOKUP_TIME", data.dnsLookupTime);
            json.put("THROUGHPUT_DOWNLOAD_TTFA", data.ttfa);
            json.put("THROUGHPUT_DOWNLOAD_TTFB", data.ttfb);
            String str3 = data.awsEdgeLocation;
            if (str3 != null) {
                json.put("THROUGHPUT_DOWNLOAD_AWS_EDGE_LOCATION", str3);
            }
            String str4 = data.awsXCache;
            if (str4 != null) {
                json.put("THROUGHPUT_DOWNLOAD_AWS_X_CACHE", str4);
            }
            String str5 = data.times;
            if (str5 != null) {
                json.put("THROUGHPUT_DOWNLOAD_TIMES", str5);
            }
            String str6 = data.cumulativeBytes;
            if (str6 != null) {
                json.put("THROUGHPUT_DOWNLOAD_CUMULATIVE_BYTES", str6);
            }
            String str7 = data.events;
            if (str7 != null) {
                json.put("THROUGHPUT_DOWNLOAD_EVENTS", str7);
            }
            return json;
        } catch (Throwable thrown) {
            // Any throwable, checked or not, leaves unchanged; the throw keyword only satisfies
            // the compiler, since sneakyThrow never returns.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public ThroughputDownloadResult2 deserialize(JSONObject jsonObj) {
        try {
            BaseMeasurementInfo baseInfo = parseBase(jsonObj);
            // The speeds, test size, status, DNS time, TTFA and TTFB are required, and getDouble,
            // getLong and getInt throw JSONException when a key is absent.
            double downloadSpeed = jsonObj.getDouble("THROUGHPUT_DOWNLOAD_SPEED");
            double downloadSpeedTestBytesOnly = jsonObj.getDouble("THROUGHPUT_DOWNLOAD_SPEED_TEST_BYTES_ONLY");
            String awsDiagnostic = null;
            // Optional strings are null when their key is absent, matching serializeResult, which
            // omits null strings; a result with no test server serializes without that key and
            // comes back with testServer null.
            String testServer = jsonObj.has("THROUGHPUT_DOWNLOAD_TEST_SERVER") ? jsonObj.optString("THROUGHPUT_DOWNLOAD_TEST_SERVER") : null;
            if (jsonObj.has("THROUGHPUT_DOWNLOAD_AWS_DIAGNOSTIC")) {
                awsDiagnostic = jsonObj.optString("THROUGHPUT_DOWNLOAD_AWS_DIAGNOSTIC");
            }
            // The final constructor argument is always null, because no JSON key feeds it.
            return new ThroughputDownloadResult2(baseInfo.id, baseInfo.taskId, baseInfo.taskName, baseInfo.timeOfResult, baseInfo.dataEndpoint, baseInfo.jobType, downloadSpeed, downloadSpeedTestBytesOnly, testServer, awsDiagnostic, jsonObj.getLong("THROUGHPUT_DOWNLOAD_TEST_SIZE"), jsonObj.getInt("THROUGHPUT_DOWNLOAD_TEST_STATUS"), jsonObj.getInt("THROUGHPUT_DOWNLOAD_DNS_LOOKUP_TIME"), jsonObj.getInt("THROUGHPUT_DOWNLOAD_TTFA"), jsonObj.getInt("THROUGHPUT_DOWNLOAD_TTFB"), jsonObj.has("THROUGHPUT_DOWNLOAD_AWS_EDGE_LOCATION") ? jsonObj.optString("THROUGHPUT_DOWNLOAD_AWS_EDGE_LOCATION") : null, jsonObj.has("THROUGHPUT_DOWNLOAD_AWS_X_CACHE") ? jsonObj.optString("THROUGHPUT_DOWNLOAD_AWS_X_CACHE") : null, jsonObj.has("THROUGHPUT_DOWNLOAD_TIMES") ? jsonObj.optString("THROUGHPUT_DOWNLOAD_TIMES") : null, jsonObj.has("THROUGHPUT_DOWNLOAD_CUMULATIVE_BYTES") ? jsonObj.optString("THROUGHPUT_DOWNLOAD_CUMULATIVE_BYTES") : null, jsonObj.has("THROUGHPUT_DOWNLOAD_EVENTS") ? jsonObj.optString("THROUGHPUT_DOWNLOAD_EVENTS") : null, null);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // rethrows checked exceptions (such as JSONException) without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call sites, and the cast is erased at run time,
        // so the original throwable propagates without wrapping.
        throw (T) thrown;
    }
}
