package app.telemetry;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ServerListJson {
    public final AdaptiveSettings logger;

    public ServerListJson(
            AdaptiveSettings logger) {
        super();
        this.logger = logger;
    }

    /**
     * Any JSONException discards partial output and returns an empty array after reporting the
     * error.
     */
    public final JSONArray toJson(ArrayList<TestServerResponse> serverResponses) {
        try {
            JSONArray jsonArray = new JSONArray();
            for (TestServerResponse serverResponse : serverResponses) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("latitude", serverResponse.latitude);
                jsonObject.put("longitude", serverResponse.longitude);
                jsonObject.put("server", serverResponse.server);
                jsonArray.put(jsonObject);
            }

            return jsonArray;
        } catch (JSONException exception) {
            AdaptiveSettings logger2 = this.logger;
            logger2.reportError();
            JSONArray jsonArray2 = new JSONArray();
            return jsonArray2;
        }
    }

    /**
     * All-or-nothing: one entry with a missing or mistyped latitude, longitude or server key makes
     * the whole result empty rather than partial.
     */
    public final ArrayList<TestServerResponse> parseServers(JSONArray jsonArray) {
        try {
            ArrayList<TestServerResponse> arrayList = new ArrayList<TestServerResponse>();
            int length = jsonArray.length();
            for (int i = 0; i < length; ++i) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                TestServerResponse serverResponse = new TestServerResponse(
                        jsonObject.getDouble("latitude"),
                        jsonObject.getDouble("longitude"),
                        jsonObject.getString("server")
                );

                arrayList.add(serverResponse);
            }

            return arrayList;
        } catch (JSONException exception) {
            AdaptiveSettings logger2 = this.logger;
            logger2.reportError();
            ArrayList<TestServerResponse> arrayList2 = new ArrayList<TestServerResponse>();
            return arrayList2;
        }
    }
}
