/*
 * Sends an IntHashHelper to the JSON serializer for its concrete type. The checks run in order, so
 * the first matching branch wins.
 */
package app.location;

import com.google.gson.JsonObject;

public abstract class JsonConverter {
    public static final JsonObject toJson(IntHashHelper crud) {
        if (crud instanceof RuntimeSettings) {
            return SettingsJson.toJson((RuntimeSettings) crud);
        }
        if (crud instanceof GtRequest) {
            return LocationJson.toJson((GtRequest) crud);
        }
        if (crud instanceof SettingValue) {
            return SettingValueJson.toJson((SettingValue) crud);
        }
        // Reached for any other IntHashHelper, including null, since instanceof is false for null.
        throw new kotlin.NoWhenBranchMatchedException();
    }
}
