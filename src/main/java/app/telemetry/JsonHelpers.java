/*
 * Static helpers over org.json that give null for absent keys instead of the library's zero or
 * empty defaults, convert between JSONArray and List, and write strings only when they are not
 * blank. They hold no state. optFloat hides the checked JSONException by rethrowing it undeclared
 * through sneakyThrow.
 */
package app.telemetry;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.IntIterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

public final class JsonHelpers {
    public static final Long optLong(JSONObject json, String key) {
        if (json.has(key)) {
            // A present key whose value is not numeric still yields 0 from optLong, not null.
            return Long.valueOf(json.optLong(key));
        }
        return null;
    }

    public static final List<String> toStringList(JSONArray array) throws JSONException {
        List<String> list = new ArrayList<>();
        // Walks the indices 0 until length, so an empty array gives an empty list. Each element is
        // read with getString, which can throw JSONException.
        Iterator it = RangesKt.until(0, array.length()).iterator();
        while (((IntIterator) it).hasNext()) {
            list.add(array.getString(((IntIterator) it).nextInt()));
        }
        return list;
    }

    public static final <T> JSONArray toJsonArray(List<? extends T> list) {
        JSONArray array = new JSONArray();
        for (T item : list) {
            // Each item is added as it is, without conversion, in list order.
            array.put(item);
        }
        return array;
    }

    public static final void putIfNotBlank(JSONObject json, String key, String value) throws JSONException {
        // Null, empty and whitespace-only values are skipped, so for example "  " leaves the
        // object unchanged.
        if (value != null && !StringsKt.isBlank(value)) {
            json.put(key, value);
        }
    }

    public static final Boolean isConnected(JSONObject json) {
        if (json.has("IS_CONNECTED")) {
            return Boolean.valueOf(json.optBoolean("IS_CONNECTED"));
        }
        return null;
    }

    /**
     * Accepts only Float, Double, Integer and BigDecimal values. For example {"k":3} gives 3.0f,
     * while {"k":"3"}, or an integer too large for int that parses as a Long, gives null.
     */
    public static final Float optFloat(JSONObject json, String key) {
        try {
            Float value = null;
            if (json.has(key)) {
                Object obj = json.get(key);
                if (obj instanceof Float) {
                    value = (Float) obj;
                } else if (obj instanceof Double) {
                    value = Float.valueOf((float) ((Number) obj).doubleValue());
                } else if (obj instanceof Integer) {
                    value = Float.valueOf((float) ((Number) obj).intValue());
                } else if (obj instanceof BigDecimal) {
                    value = Float.valueOf(((BigDecimal) obj).floatValue());
                }
            }
            if (value != null) {
                return value;
            }
            return null;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static final String optString(JSONObject json, String key) {
        if (json.has(key)) {
            // Only a present key reaches optString. A missing key returns null rather than the
            // empty string.
            return json.optString(key);
        }
        return null;
    }

    // rethrows checked JSON exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
