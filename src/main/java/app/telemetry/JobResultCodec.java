/*
 * Converts a TracerouteHop to a JSONObject and back using JOB_RESULT_* keys. convert writes a key
 * only when its field is non-null, and convertBack turns each absent key back into null, so the
 * null fields of a hop survive a round trip. Float fields are read through JsonHelpers.optFloat,
 * so they come back whether the stored number is a Float in memory or a Double or Integer parsed
 * from text.
 */
package app.telemetry;

import org.json.JSONObject;

public final class JobResultCodec implements Converter2 {
    @Override
    public final Object convertBack(Object value) {
        // A value that is not a JSONObject throws ClassCastException. Nothing here catches it.
        JSONObject json = (JSONObject) value;
        // Integer fields use has before optInt because optInt alone returns 0 for a missing key,
        // which would be indistinguishable from a real 0. A present but non-numeric value still
        // reads as 0.
        return new TracerouteHop(json.has("JOB_RESULT_ENDPOINT_NAME") ? json.optString("JOB_RESULT_ENDPOINT_NAME") : null, json.has("JOB_RESULT_ENDPOINT_URL") ? json.optString("JOB_RESULT_ENDPOINT_URL") : null, json.has("JOB_RESULT_HOSTNAME") ? json.optString("JOB_RESULT_HOSTNAME") : null, JsonHelpers.optFloat(json, "JOB_RESULT_MEAN"), JsonHelpers.optFloat(json, "JOB_RESULT_MEDIAN"), json.has("JOB_RESULT_MIN") ? Integer.valueOf(json.optInt("JOB_RESULT_MIN")) : null, json.has("JOB_RESULT_MAX") ? Integer.valueOf(json.optInt("JOB_RESULT_MAX")) : null, json.has("JOB_RESULT_NR") ? Integer.valueOf(json.optInt("JOB_RESULT_NR")) : null, json.has("JOB_RESULT_FULL") ? json.optString("JOB_RESULT_FULL") : null, json.has("JOB_RESULT_IP") ? json.optString("JOB_RESULT_IP") : null, JsonHelpers.optFloat(json, "JOB_RESULT_SUCCESS"), json.has("JOB_RESULT_RESULTS") ? json.optString("JOB_RESULT_RESULTS") : null);
    }

    @Override
    public final Object convert(Object value) {
        try {
            // A wrong input type throws ClassCastException here, and the catch below rethrows it
            // unchanged.
            TracerouteHop tracerouteHop = (TracerouteHop) value;
            JSONObject json = new JSONObject();
            String endpointName = tracerouteHop.endpointName;
            if (endpointName != null) {
                json.put("JOB_RESULT_ENDPOINT_NAME", endpointName);
            }
            String endpointUrl = tracerouteHop.endpointUrl;
            if (endpointUrl != null) {
                json.put("JOB_RESULT_ENDPOINT_URL", endpointUrl);
            }
            String hostname = tracerouteHop.hostname;
            if (hostname != null) {
                json.put("JOB_RESULT_HOSTNAME", hostname);
            }
            Float mean = tracerouteHop.mean;
            if (mean != null) {
                // The Float box is passed to put(String, Object), so it is stored as a Float. In
                // memory, optFloat reads it back through its Float branch.
                json.put("JOB_RESULT_MEAN", mean);
            }
            Float median = tracerouteHop.median;
            if (median != null) {
                json.put("JOB_RESULT_MEDIAN", median);
            }
            Integer min = tracerouteHop.min;
            if (min != null) {
                json.put("JOB_RESULT_MIN", min);
            }
            Integer max = tracerouteHop.max;
            if (max != null) {
                json.put("JOB_RESULT_MAX", max);
            }
            Integer sampleCount = tracerouteHop.sampleCount;
            if (sampleCount != null) {
                json.put("JOB_RESULT_NR", sampleCount);
            }
            String fullOutput = tracerouteHop.fullOutput;
            if (fullOutput != null) {
                json.put("JOB_RESULT_FULL", fullOutput);
            }
            String ip = tracerouteHop.ip;
            if (ip != null) {
                json.put("JOB_RESULT_IP", ip);
            }
            Float success = tracerouteHop.success;
            if (success != null) {
                json.put("JOB_RESULT_SUCCESS", success);
            }
            String results = tracerouteHop.results;
            if (results != null) {
                json.put("JOB_RESULT_RESULTS", results);
            }
            return json;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // rethrows checked JSON exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast is erased, so the original throwable leaves as it is. The
        // RuntimeException return type lets callers write throw sneakyThrow(...) so the compiler
        // treats that path as ended.
        throw (T) thrown;
    }
}
