/*
 * Converts AssistantJobResult to and from JSON: shared base fields come from toBaseJson and
 * parseBase, per-assistant results go in an array under ASSISTANT_JOB_RESULT, and the entity id
 * goes under ASSISTANT_ENTITY_ID. Any exception, checked or not, leaves both directions unwrapped
 * through sneakyThrow.
 */
package app.telemetry;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JobResultJsonCodec extends JsonCodec2<AssistantJobResult> {

    public final JSONObject toJsonObject(AssistantJobResult assistantJobResult) {
        try {
            JSONObject putResult = toBaseJson(assistantJobResult);
            JSONArray jSONArray = new JSONArray();
            for (AssistantResult assistantResult : assistantJobResult.assistantResults) {
                // Each result's JSON is reparsed from its string form, so the array holds a
                // separate JSONObject copy.
                jSONArray.put(new JSONObject(assistantResult.toJson().toString()));
            }
            putResult.put("ASSISTANT_JOB_RESULT", jSONArray);
            putResult.put("ASSISTANT_ENTITY_ID", assistantJobResult.entityId);
            return putResult;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final AssistantJobResult deserialize(JSONObject jSONObject) {
        try {
            BaseMeasurementInfo baseInfo = parseBase(jSONObject);
            // Both keys are required; a missing one throws JSONException, which is rethrown and
            // fails the whole decode.
            JSONArray jsonArray = jSONObject.getJSONArray("ASSISTANT_JOB_RESULT");
            String string = jSONObject.getString("ASSISTANT_ENTITY_ID");
            ArrayList arrayList = new ArrayList();
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                String string2 = jsonArray.getJSONObject(i).toString();
                AssistantResult assistantResult = null;
                if (string2 != null && string2.length() != 0 && !kotlin.text.StringsKt.isBlank(string2)) {
                    try {
                        JSONObject jSONObject2 = new JSONObject(string2);
                        // priority defaults to 100 and android_intent_uri to null when absent, but
                        // result_code is required, so {"result_code":3} yields
                        // AssistantResult(100, 3, null) while {"priority":5} throws, is caught
                        // below and is dropped silently.
                        int priority = jSONObject2.optInt("priority", 100);
                        int resultCode = jSONObject2.getInt("result_code");
                        String string3 = jSONObject2.has("android_intent_uri")
                                ? jSONObject2.optString("android_intent_uri") : null;
                        assistantResult = new AssistantResult(priority, resultCode, string3);
                    } catch (JSONException unused) {
                    }
                }
                if (assistantResult != null) {
                    arrayList.add(assistantResult);
                }
            }
            return new AssistantJobResult(baseInfo.id, baseInfo.taskId, baseInfo.taskName, baseInfo.jobType, baseInfo.dataEndpoint, baseInfo.timeOfResult, arrayList, string);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final JSONObject serialize(AssistantJobResult obj) {
        return toJsonObject(obj);
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at run time, so the original throwable is thrown as is; callers write
        // throw before the call only so the compiler sees the branch end.
        throw (T) thrown;
    }
}
