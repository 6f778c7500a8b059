/*
 * Serializes a GtRequest into a JsonObject with six snake_case properties, one per getter. The
 * property names are the keys of the serialized form.
 */
package app.location;

import com.google.gson.JsonObject;

public abstract class LocationJson {

    public static final JsonObject toJson(final GtRequest request) {
        final JsonObject obj = new JsonObject();
        obj.addProperty("latitude_coarse", request.getLatitudeCoarse());
        obj.addProperty("longitude_coarse", request.getLongitudeCoarse());
        obj.addProperty("vpn_status", request.getVpnStatus());
        obj.addProperty("connection_status", request.getConnectionStatus());
        obj.addProperty("postal_code", request.getPostalCode());
        obj.addProperty("app", request.getApp());
        return obj;
    }
}
