/*
 * Converts WifiInformation to and from JSON, reusing the base codec for the common fields and
 * adding only the optional "wifi_information_elements" string, which is written when non-null and
 * read back as null when the key is absent.
 */
package app.telemetry;

import org.json.JSONObject;

public final class WifiRecordSerializer extends JsonCodec2<WifiInformation> {
    @Override
    public JSONObject serialize(WifiInformation wifiInformation) {
        try {
            JSONObject jSONObjectSuper = super.serialize(wifiInformation);
            String str = wifiInformation.informationElements;
            if (str != null) {
                jSONObjectSuper.put("wifi_information_elements", str);
            }
            return jSONObjectSuper;
        } catch (Throwable thrown) {
            // Any failure, including a checked JSONException from put, escapes unchanged and
            // unwrapped.
            throw rethrow(thrown);
        }
    }

    @Override
    public WifiInformation deserialize(JSONObject jSONObject) {
        String string;
        BaseMeasurementInfo fieldsReadFields = parseBase(jSONObject);
        // has is checked first so that an absent key yields null rather than optString's default.
        if (jSONObject.has("wifi_information_elements")) {
            string = jSONObject.optString("wifi_information_elements");
        } else {
            string = null;
        }
        return new WifiInformation(fieldsReadFields.id, fieldsReadFields.taskId, fieldsReadFields.taskName, fieldsReadFields.timeOfResult, fieldsReadFields.jobType, fieldsReadFields.dataEndpoint, string);
    }

    // Rethrows checked exceptions (such as JSONException) without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
