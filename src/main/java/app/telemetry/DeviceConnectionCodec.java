/*
 * Converts DeviceConnection objects to JSON and back through the untyped Converter2 interface.
 * convert writes the id, then writes each optional field only when it is present; the cell tower
 * goes in as a nested object and the location as a string. convertBack reads the same keys and
 * leaves absent fields null. Any failure, such as a bad cast or a missing id, is rethrown
 * unchanged through sneakyThrow.
 */
package app.telemetry;

import org.json.JSONObject;

public final class DeviceConnectionCodec implements Converter2 {

    @Override
    public final Object convert(Object obj) {
        try {
            // obj must be a DeviceConnection; any other type throws ClassCastException, which the
            // catch rethrows unchanged.
            DeviceConnection connection = (DeviceConnection) obj;
            JSONObject json = new JSONObject();
            json.put("device_connection_id", connection.id);
            Long startTime = connection.startTime;
            if (startTime != null) {
                json.put("device_connection_start_time", startTime.longValue());
            }
            Long endTime = connection.endTime;
            if (endTime != null) {
                json.put("device_connection_end_time", endTime.longValue());
            }
            Integer type = connection.type;
            if (type != null) {
                json.put("device_connection_type", type.intValue());
            }
            Integer mobileSubtype = connection.mobileSubtype;
            if (mobileSubtype != null) {
                json.put("device_connection_mobile_subtype", mobileSubtype.intValue());
            }
            String wifiBssid = connection.wifiBssid;
            if (wifiBssid != null) {
                json.put("device_connection_wifi_bssid", wifiBssid);
            }
            CellTower cellTower = connection.cellTower;
            JSONObject cellTowerJson;
            if (cellTower != null) {
                cellTowerJson = cellTower.toJson();
            } else {
                cellTowerJson = null;
            }
            // cellTower.toJson() can itself yield null, so the key is written only when both the
            // tower and its JSON exist.
            if (cellTowerJson != null) {
                json.put("device_connection_cell_tower", cellTowerJson);
            }
            Boolean isRoaming = connection.isRoaming;
            if (isRoaming != null) {
                json.put("device_connection_is_roaming", isRoaming.booleanValue());
            }
            DeviceLocation location = connection.location;

            // The location is stored as the string returned by toJson, not as a nested object.
            // convertBack reads it back with optString before DeviceLocation.CONVERTER parses it.
            String locationJson = location != null ?
                    location.toJson()
                    :
                    null;

            if (locationJson != null) {
                json.put("device_connection_location", locationJson);
            }

            Integer nrState = connection.nrState;
            if (nrState != null) {
                json.put("device_connection_nr_state", nrState.intValue());
            }

            Long lastTaskTime = connection.lastTaskTime;
            if (lastTaskTime != null) {
                json.put("device_connection_last_task_time", lastTaskTime.longValue());
            }

            return json;
        }
        catch (Throwable thrown) {
            // sneakyThrow never returns normally; the throw statement only lets this method end
            // without a return value.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final Object convertBack(Object obj) {
        try {
            JSONObject json = (JSONObject) obj;
            // Roaming is the one optional field that decodes to false, rather than null, when its
            // key is absent.
            Boolean isRoaming;

            // getString makes device_connection_id mandatory, so a missing id throws JSONException
            // and the catch rethrows it. The cell tower was written as a nested object, but
            // optString returns its JSON text here for CellTower.CONVERTER to parse. Every other
            // field becomes null when its key is absent.
            return new DeviceConnection(json.getString("device_connection_id"),

                    json.has("device_connection_type") ?
                            Integer.valueOf(json.optInt("device_connection_type"))
                            :
                            null,

                    json.has("device_connection_mobile_subtype") ?
                            Integer.valueOf(json.optInt("device_connection_mobile_subtype"))
                            :
                            null,

                    json.has("device_connection_start_time") ?
                            Long.valueOf(json.optLong("device_connection_start_time"))
                            :
                            null,

                    json.has("device_connection_end_time") ?
                            Long.valueOf(json.optLong("device_connection_end_time"))
                            :
                            null,

                    CellTower.CONVERTER.parse(json.has("device_connection_cell_tower") ?
                            json.optString("device_connection_cell_tower") : null),

                    json.has("device_connection_wifi_bssid") ?
                            json.optString("device_connection_wifi_bssid")
                            :
                            null,

                    (isRoaming = json.has("device_connection_is_roaming") ?
                            Boolean.valueOf(json.optBoolean("device_connection_is_roaming"))
                            :
                            null) != null ?
                                    isRoaming.booleanValue() : false,

                    DeviceLocation.CONVERTER.parse(json.has("device_connection_location") ?
                            json.optString("device_connection_location") : null),

                    null,
                    null,

                    json.has("device_connection_nr_state") ?
                            Integer.valueOf(json.optInt("device_connection_nr_state"))
                            :
                            null,

                    json.has("device_connection_last_task_time") ?
                            Long.valueOf(json.optLong("device_connection_last_task_time")) : null);
        }
        catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at runtime, so the original throwable, checked or
        // not, is thrown without being wrapped.
        throw (T) thrown;
    }
}
