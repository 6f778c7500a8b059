package app.telemetry;

import org.json.JSONObject;

public final class FallbackJsonFactory {
    /**
     * Reports the failure to the given reporter, then returns a new empty JSON object.
     */
    public static JSONObject createEmptyJson(AdaptiveSettings logger) {
        logger.reportError();
        return new JSONObject();
    }
}
