/*
 * Converts EndpointConfig to and from JSON with fixed key names. toJson falls back to
 * FallbackJsonFactory, which reports the error and returns an empty object. fromJson returns null
 * for null input or a missing required key, reporting through the AdaptiveSettings logger.
 */
package app.telemetry;

import org.json.JSONException;
import org.json.JSONObject;

public final class EndpointConfigJsonMapper {
    public final AdaptiveSettings logger;

    public EndpointConfigJsonMapper(AdaptiveSettings logger) {
        this.logger = logger;
    }

    public final JSONObject toJson(EndpointConfig endpoint) {
        try {
            JSONObject value = new JSONObject();
            value.put("endpoint_type", endpoint.endpointType);
            value.put("url", endpoint.url);
            value.put("connection_timeout_ms", endpoint.connectionTimeoutMs);
            value.put("follow_redirects", endpoint.followRedirects);
            value.put("test_timeout_ms", endpoint.testTimeoutMs);
            return value;
        } catch (JSONException e) {
            return FallbackJsonFactory.createEmptyJson(this.logger);
        }
    }

    public final EndpointConfig fromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        try {
            // endpoint_type and url are required: getInt and getString throw when either is absent
            // or not convertible, and control then goes to the catch.
            int type = jsonObject.getInt("endpoint_type");
            String url = jsonObject.getString("url");
            // The optional keys default to 1000 ms connection timeout, following redirects and
            // 2000 ms test timeout. For example, {"endpoint_type":1,"url":"u"} yields 1000, true
            // and 2000.
            int connectionTimeout = jsonObject.optInt("connection_timeout_ms", 1000);
            boolean followRedirects = jsonObject.optBoolean("follow_redirects", true);
            int testTimeout = jsonObject.optInt("test_timeout_ms", 2000);

            // The constructor order is type, connection timeout, url, redirects, test timeout,
            // which differs from the key order above.
            return new EndpointConfig(
                    type,
                    connectionTimeout,
                    url,
                    followRedirects,
                    testTimeout
            );
        } catch (JSONException e) {
            jsonObject.toString();

            this.logger.reportError();
            return null;
        }
    }
}
