package app.telemetry;

import org.json.JSONObject;

public final class FallbackJsonFactory {
    /**
     * Resets the given settings object, then returns a new empty JSON object.
     */
    public static JSONObject createEmptyJson(AdaptiveSettings logger) {
        logger.reset();
        return new JSONObject();
    }
}
