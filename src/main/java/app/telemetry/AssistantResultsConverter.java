/*
 * Wraps an AssistantJobResult as a JSON object holding an assistant_results array, with one entry
 * per result in list order, and the assistant_entity_id. JSON failures are rethrown unchanged.
 */
package app.telemetry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AssistantResultsConverter implements Converter<AssistantJobResult, JSONObject> {

    @Override
    public final JSONObject convert(final AssistantJobResult type) {
        try {
            final JSONObject root = new JSONObject();
            final JSONArray jsonAssistantResults = converter(type);
            root.put("assistant_results", jsonAssistantResults);
            root.put("assistant_entity_id", type.entityId);
            return root;
        } catch (final Throwable e) {
            throw sneakyThrow(e);
        }
    }

    private static JSONArray converter(AssistantJobResult type) throws JSONException {
        // An empty result list gives an empty array, so the key is still present.
        JSONArray jsonAssistantResults = new JSONArray();
        for (final AssistantResult result : type.assistantResults) {
            // Each result's toJson output is parsed again from its text, so the array holds an
            // org.json JSONObject whatever type toJson returns.
            final JSONObject castResult = new JSONObject(result.toJson().toString());
            jsonAssistantResults.put(castResult);
        }
        return jsonAssistantResults;
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
