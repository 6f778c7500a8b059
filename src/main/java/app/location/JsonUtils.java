/*
 * Null-returning helpers over Gson. They parse a string, or narrow an element, to a JsonArray or
 * JsonObject, and they read an object member. Each returns null rather than a value when the shape
 * does not match or the member is absent or JSON null.
 */
package app.location;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public abstract class JsonUtils {

    /**
     * The element itself must not be a Java null; a JsonNull element simply yields null.
     */
    public static final JsonArray asJsonArray(final JsonElement elem) {
        JsonArray result;
        if (elem.isJsonArray()) {
            result = elem.getAsJsonArray();
        } else {
            result = null;
        }

        return result;
    }

    public static final JsonArray parseJsonArray(final String json) {
        // Malformed text makes the parser throw. Well-formed text whose top value is not an array
        // yields null.
        final JsonElement elem = JsonParser.parseString(json);
        JsonArray result;
        if (elem != null && !(elem instanceof JsonNull) && elem.isJsonArray()) {
            result = elem.getAsJsonArray();
        } else {
            result = null;
        }

        return result;
    }

    public static final JsonElement getNonNullMember(final JsonObject obj, final String name) {
        JsonElement result;
        // A missing key and an explicit JSON null both give null, so callers cannot tell them
        // apart.
        if (obj.has(name)) {
            final JsonElement value = obj.get(name);
            if (!(value instanceof JsonNull)) {
                result = value;
                return result;
            }
        }

        result = null;
        return result;
    }

    public static final JsonObject asJsonObject(final JsonElement elem) {
        JsonObject result;
        if (elem.isJsonObject()) {
            result = elem.getAsJsonObject();
        } else {
            result = null;
        }

        return result;
    }

    public static final JsonObject parseJsonObject(final String json) {
        // Same rules as parseJsonArray: malformed text throws, and any other well-formed
        // non-object value yields null.
        final JsonElement elem = JsonParser.parseString(json);
        JsonObject result;
        if (elem != null && !(elem instanceof JsonNull) && elem.isJsonObject()) {
            result = elem.getAsJsonObject();
        } else {
            result = null;
        }

        return result;
    }
}
