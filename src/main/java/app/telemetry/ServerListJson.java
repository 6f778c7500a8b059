/*
 * Converts server lists to and from a JSON array of objects with latitude, longitude and server
 * keys. On a JSONException in either direction the error is reported through the logger and an
 * empty result is returned, so partial output is dropped rather than returned.
 */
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
     * org.json rejects NaN or infinite doubles with a JSONException, so one such coordinate makes
     * the whole array come back empty.
     */
    public final JSONArray toJson(ArrayList<ServerResponseTestServer> serverResponses) {
        try {
            JSONArray jsonArray = new JSONArray();
            for (ServerResponseTestServer serverResponse : serverResponses) {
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
     * One missing key or unconvertible value at any index aborts the parse, and servers already
     * read are discarded with the rest.
     */
    public final ArrayList<ServerResponseTestServer> parseServers(JSONArray jsonArray) {
        try {
            ArrayList<ServerResponseTestServer> arrayList = new ArrayList<ServerResponseTestServer>();
            int length = jsonArray.length();
            for (int i = 0; i < length; ++i) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // Each server is built straight from the three keys in array order, so the output
                // keeps the input order.
                ServerResponseTestServer serverResponse = new ServerResponseTestServer(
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
            ArrayList<ServerResponseTestServer> arrayList2 = new ArrayList<ServerResponseTestServer>();
            return arrayList2;
        }
    }
}
