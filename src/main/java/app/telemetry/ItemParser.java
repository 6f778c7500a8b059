package app.telemetry;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads one video test item from its JSON object. A missing or malformed key throws, so the
 * caller can drop the whole test list; logger hears that failure.
 */
public final class ItemParser {
    public final AdaptiveSettings logger;

    public ItemParser(AdaptiveSettings logger) {
        this.logger = logger;
    }

    public final VideoConfigItem parseItem(JSONObject json) throws JSONException {
        Media.Manifest manifest;
        try {
            manifest = Media.Manifest.valueOf(json.getString("manifest").toUpperCase(Locale.US));
        } catch (IllegalArgumentException e) {
            throw new JSONException("Unknown manifest: " + json.getString("manifest"));
        }
        return new VideoConfigItem(json.getInt("probability"), json.getString("quality"),
                json.getString("resource"), json.getString("routine"), manifest,
                json.optInt("ignore_device_screen_resolution_probability", 0));
    }
}
