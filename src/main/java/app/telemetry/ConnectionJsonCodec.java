/*
 * Converts a FlushConnectionEntry to and from a flat JSONObject. toJson starts from the shared
 * fields written by toBaseJson and adds version, configuration and connection keys; deserialize
 * reads those base fields back through parseBase and then the same keys. Required keys are read
 * with get methods and throw when missing. Nullable fields are written only when non-null and read
 * back as null when their key is absent, so nulls survive a round trip. Any exception in either
 * direction is rethrown unchanged through sneakyThrow.
 */
package app.telemetry;

import java.util.Objects;

import org.json.JSONObject;

public final class ConnectionJsonCodec extends JsonCodec2<FlushConnectionEntry> {
    /**
     * The JsonCodec2 entry point simply delegates to toJson, so both produce the same object.
     */
    @Override
    public final JSONObject serialize(FlushConnectionEntry obj) {
        return toJson(obj);
    }

    /**
     * A required key such as CONNECTION_ID, CONFIG_HASH or DEVICE_CONNECTION_IS_ROAMING that is
     * absent or cannot be converted makes this throw a JSONException; an input missing only
     * optional keys still yields an entry with those fields null.
     */
    @Override
    public final FlushConnectionEntry deserialize(JSONObject jSONObject) {
        try {
            Objects.toString(jSONObject);
            // Base measurement fields come from parseBase; only the connection-specific keys
            // are read here.
            BaseMeasurementInfo readBaseInfo = parseBase(jSONObject);
            String string = jSONObject.getString("CONNECTION_ID");
            // The has() guard turns an absent key into null; optLong alone would return 0 and make
            // a missing start time look like a real timestamp.
            Long connectionStartTime = jSONObject.has("CONNECTION_START_TIME") ? Long.valueOf(jSONObject.optLong("CONNECTION_START_TIME")) : null;
            Long connectionEndTime = jSONObject.has("CONNECTION_END_TIME") ? Long.valueOf(jSONObject.optLong("CONNECTION_END_TIME")) : null;
            Integer deviceConnectionType = jSONObject.has("DEVICE_CONNECTION_TYPE") ? Integer.valueOf(jSONObject.optInt("DEVICE_CONNECTION_TYPE")) : null;
            Integer mobileSubtype = jSONObject.has("DEVICE_CONNECTION_MOBILE_SUBTYPE") ? Integer.valueOf(jSONObject.optInt("DEVICE_CONNECTION_MOBILE_SUBTYPE")) : null;
            String wifiBssid = jSONObject.has("DEVICE_CONNECTION_WIFI_BSSID") ? jSONObject.optString("DEVICE_CONNECTION_WIFI_BSSID") : null;
            // The cell tower is written as a nested object but read back here as its string form,
            // which CellTower.CONVERTER then parses.
            String cellTowerJson = jSONObject.has("DEVICE_CONNECTION_CELL_TOWER") ? jSONObject.optString("DEVICE_CONNECTION_CELL_TOWER") : null;
            // From here the version and configuration keys are mandatory, matching toJson, which
            // writes them without null checks.
            String appVrsCode = jSONObject.getString("APP_VRS_CODE");
            String dcVrsCode = jSONObject.getString("DC_VRS_CODE");
            int dbVrsCode = jSONObject.getInt("DB_VRS_CODE");
            String androidVrs = jSONObject.getString("ANDROID_VRS");
            int androidSdk = jSONObject.getInt("ANDROID_SDK");
            long clientVrsCode = jSONObject.getLong("CLIENT_VRS_CODE");
            String cohortId = jSONObject.getString("COHORT_ID");
            int reportConfigRevision = jSONObject.getInt("REPORT_CONFIG_REVISION");
            int reportConfigId = jSONObject.getInt("REPORT_CONFIG_ID");
            String configHash = jSONObject.getString("CONFIG_HASH");
            boolean isRoaming = jSONObject.getBoolean("DEVICE_CONNECTION_IS_ROAMING");
            // Location is stored as a plain string value rather than a nested object, so optString
            // hands it straight to DeviceLocation.CONVERTER.
            String locationJson = jSONObject.has("JOB_RESULT_DEVICE_CONNECTION_LOCATION") ? jSONObject.optString("JOB_RESULT_DEVICE_CONNECTION_LOCATION") : null;
            String networkIdSim = jSONObject.has("JOB_RESULT_DEVICE_CONNECTION_NETWORK_ID_SIM") ? jSONObject.optString("JOB_RESULT_DEVICE_CONNECTION_NETWORK_ID_SIM") : null;
            String networkNameSim = jSONObject.has("JOB_RESULT_DEVICE_CONNECTION_NETWORK_NAME_SIM") ? jSONObject.optString("JOB_RESULT_DEVICE_CONNECTION_NETWORK_NAME_SIM") : null;
            Integer nrState = jSONObject.has("JOB_RESULT_DEVICE_CONNECTION_NR_STATE") ? Integer.valueOf(jSONObject.optInt("JOB_RESULT_DEVICE_CONNECTION_NR_STATE")) : null;
            Long lastTaskTime = jSONObject.has("JOB_RESULT_DEVICE_CONNECTION_LAST_TASK_TIME") ? Long.valueOf(jSONObject.optLong("JOB_RESULT_DEVICE_CONNECTION_LAST_TASK_TIME")) : null;
            // The six base fields are copied out of parseBase's result because they become the
            // first six constructor arguments below.
            long labVersionCode = readBaseInfo.id;
            long networkGeneration = readBaseInfo.taskId;
            String navigationAction = readBaseInfo.taskName;
            String schedulerJobId = readBaseInfo.jobType;
            String navigationCrumbs = readBaseInfo.dataEndpoint;
            long schedulerJobInstanceId = readBaseInfo.timeOfResult;
            CellTower cellTower = CellTower.CONVERTER.parse(cellTowerJson);
            DeviceLocation location = DeviceLocation.CONVERTER.parse(locationJson);
            // Argument order must match the FlushConnectionEntry constructor exactly; adjacent
            // parameters share types, such as the two Long times, so a swap would still compile
            // but store values in the wrong fields.
            return new FlushConnectionEntry(labVersionCode, networkGeneration, navigationAction, schedulerJobId, navigationCrumbs, schedulerJobInstanceId, appVrsCode, dcVrsCode, dbVrsCode, androidVrs, androidSdk, clientVrsCode, cohortId, reportConfigRevision, reportConfigId, configHash, string, deviceConnectionType, mobileSubtype, connectionStartTime, connectionEndTime, cellTower, wifiBssid, isRoaming, location, networkIdSim, networkNameSim, nrState, lastTaskTime);
        } catch (Throwable e) {
            // Rethrows the original Throwable, checked or not, so callers see the JSONException
            // itself rather than a wrapper.
            throw sneakyThrow(e);
        }
    }

    /**
     * All connection keys are added to the object returned by toBaseJson, and put replaces any
     * existing value under the same key.
     */
    public final JSONObject toJson(FlushConnectionEntry flushConnectionEntry) {
        try {
            JSONObject json = toBaseJson(flushConnectionEntry);
            Objects.toString(flushConnectionEntry);
            // These keys are written without null checks; in org.json, put with a null value
            // removes the key, and deserialize would then fail on the matching get call.
            json.put("APP_VRS_CODE", flushConnectionEntry.appVrsCode);
            json.put("DC_VRS_CODE", flushConnectionEntry.dcVrsCode);
            json.put("DB_VRS_CODE", flushConnectionEntry.dbVrsCode);
            json.put("ANDROID_VRS", flushConnectionEntry.androidVrs);
            json.put("ANDROID_SDK", flushConnectionEntry.androidSdk);
            json.put("CLIENT_VRS_CODE", flushConnectionEntry.clientVrsCode);
            json.put("COHORT_ID", flushConnectionEntry.cohortId);
            json.put("REPORT_CONFIG_REVISION", flushConnectionEntry.reportConfigRevision);
            json.put("REPORT_CONFIG_ID", flushConnectionEntry.reportConfigId);
            json.put("CONFIG_HASH", flushConnectionEntry.configHash);
            json.put("CONNECTION_ID", flushConnectionEntry.connectionId);
            json.put("DEVICE_CONNECTION_IS_ROAMING", flushConnectionEntry.deviceConnectionIsRoaming);
            // Each nullable field is written only when present, the counterpart of the has()
            // checks in deserialize.
            Long l = flushConnectionEntry.connectionStartTime;
            if (l != null) {
                json.put("CONNECTION_START_TIME", l);
            }
            Long l2 = flushConnectionEntry.connectionEndTime;
            if (l2 != null) {
                json.put("CONNECTION_END_TIME", l2);
            }
            Integer num = flushConnectionEntry.deviceConnectionType;
            if (num != null) {
                json.put("DEVICE_CONNECTION_TYPE", num);
            }
            Integer num2 = flushConnectionEntry.deviceConnectionMobileSubtype;
            if (num2 != null) {
                json.put("DEVICE_CONNECTION_MOBILE_SUBTYPE", num2);
            }
            String str = flushConnectionEntry.wifiBssid;
            if (str != null) {
                json.put("DEVICE_CONNECTION_WIFI_BSSID", str);
            }
            CellTower cellTower = flushConnectionEntry.cellTower;
            // A null tower or a null result from toJson both leave DEVICE_CONNECTION_CELL_TOWER
            // out of the object.
            JSONObject json2 = cellTower != null ? cellTower.toJson() : null;
            if (json2 != null) {
                json.put("DEVICE_CONNECTION_CELL_TOWER", json2);
            }
            DeviceLocation location = flushConnectionEntry.location;
            // DeviceLocation.toJson returns a String, so the location goes in as a quoted string
            // value, unlike the nested cell tower object.
            String json3 = location != null ? location.toJson() : null;
            if (json3 != null) {
                json.put("JOB_RESULT_DEVICE_CONNECTION_LOCATION", json3);
            }
            String str2 = flushConnectionEntry.networkIdSim;
            if (str2 != null) {
                json.put("JOB_RESULT_DEVICE_CONNECTION_NETWORK_ID_SIM", str2);
            }
            String str3 = flushConnectionEntry.networkNameSim;
            if (str3 != null) {
                json.put("JOB_RESULT_DEVICE_CONNECTION_NETWORK_NAME_SIM", str3);
            }
            Integer num3 = flushConnectionEntry.nrState;
            if (num3 != null) {
                json.put("JOB_RESULT_DEVICE_CONNECTION_NR_STATE", num3);
            }
            Long l3 = flushConnectionEntry.lastTaskTime;
            if (l3 != null) {
                json.put("JOB_RESULT_DEVICE_CONNECTION_LAST_TASK_TIME", l3);
            }
            return json;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows checked JSON exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Because T is erased, the cast does nothing at runtime and the original Throwable is
        // always thrown; the RuntimeException return type only lets callers write throw
        // sneakyThrow(e), so the compiler sees the branch end.
        throw (T) thrown;
    }
}
