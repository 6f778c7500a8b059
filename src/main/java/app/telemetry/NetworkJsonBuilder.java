/*
 * Merges one network record into a JSON object keyed by connection type and returns the object's
 * text. Non-empty input is parsed, falling back to an empty object when it is malformed, and the
 * new entry replaces any entry of the same type.
 */
package app.telemetry;

import org.json.JSONException;
import org.json.JSONObject;

public final class NetworkJsonBuilder {
    public static String buildNetworkJson(String original, int type, String ip,
                                          long time, Boolean isNotVPN) {
        JSONObject json = new JSONObject();
        // A null original throws NullPointerException here, since isEmpty is called on it.
        if (!original.isEmpty()) {
            try {
                json = new JSONObject(original);
            } catch (JSONException ignored) {
                //There's nothing to do here.
            }
        }
        JSONObject networkInfo = null;
        try {
            networkInfo = new JSONObject();
            // putOpt skips null values, so a null ip or isNotVPN is left out of the entry instead
            // of being written as null.
            networkInfo.putOpt("network_connection_type", type);
            networkInfo.putOpt("public_ip", ip);
            networkInfo.putOpt("time", time);
            networkInfo.putOpt("nc_is_not_vpn", isNotVPN);
        } catch (JSONException ignored) {
            networkInfo = null;
        }
        try {
            // Example: with original {"1":{...}}, type 2 adds a "2" key beside "1", while type 1
            // overwrites "1". If networkInfo is null, putOpt writes nothing and any existing entry
            // stays.
            json.putOpt(String.valueOf(type), networkInfo);
        } catch (JSONException ignored) {
            /*//There's nothing useful you can do if you get here.*/
        }
        return json.toString();
    }
}
