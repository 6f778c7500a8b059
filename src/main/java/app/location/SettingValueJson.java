package app.location;

import com.google.gson.JsonObject;

public abstract class SettingValueJson {

    public static final JsonObject toJson(final SettingValue value) {
        final JsonObject obj = new JsonObject();
        obj.addProperty("postal_code", value.getPostalCode());
        obj.addProperty("sent_at", value.getSentAtMillis());
        return obj;
    }
}
