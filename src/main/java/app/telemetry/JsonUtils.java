package app.telemetry;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Assorted json manipulation functions.
 */
public final class JsonUtils {

    /**
     * Tries to get the int whose name is given, or return default.
     *
     * @param jsonObject The jsonObject
     * @param key        Name of the int to get
     * @param defaultVal Default value (if the int is absent)
     * @return The value
     */
    public static int getIntOrDefault(final JSONObject jsonObject, final String key,
            final int defaultVal) {
        // optInt also falls back to defaultVal when the value is present but cannot be converted
        // to an int, not only when the key is absent.
        return jsonObject.optInt(key, defaultVal);
    }

    /**
     * Tries to get the String whose name is given, or return default.
     *
     * @param jsonObject The jsonObject
     * @param key        Name of the String to get
     * @return The value
     */
    public static String getStringOrEmpty(final JSONObject jsonObject, final String key) {
        return jsonObject.optString(key, "");
    }


    /**
     * Creates JSON Array from the provided array of ints.
     *
     * @param intArray Array as ints.
     * @return Array in a JSON array form
     */
    public static JSONArray toJsonArray(final int[] intArray) {
        final JSONArray jsonArray = new JSONArray();
        // A null input gives an empty JSONArray rather than null, so callers can serialize the
        // result without a check.
        if (intArray == null) {
            return jsonArray;
        }
        for (final int el : intArray) {
            jsonArray.put(el);
        }
        return jsonArray;
    }
}
