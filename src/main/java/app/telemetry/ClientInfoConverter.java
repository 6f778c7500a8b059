/*
 * Turns a DailyResult into a flat JSON object with upper-case keys and back, covering app, OS,
 * configuration, permission, library and connection details. toJson starts from toBaseJson and
 * adds the client fields. deserialize reads them back after parseBase supplies the shared fields.
 * Keys read with get are required and throw when missing, while the later keys are optional and
 * fall back to defaults or null. Any failure is rethrown unchanged through sneakyThrow.
 */
package app.telemetry;

import org.json.JSONObject;

/**
 * deserialize reads a JSONObject into a DailyResult. serialize goes the other way, writing a
 * DailyResult through toJson.
 */
public final class ClientInfoConverter extends JsonCodec2<DailyResult> {

    /**
     * Delegates to toJson, so both entry points write the same keys.
     */
    @Override
    public final JSONObject serialize(DailyResult o) {
        return toJson(o);
    }

    /**
     * A missing or mistyped required key throws JSONException, which sneakyThrow passes on without
     * wrapping.
     */
    @Override
    public final DailyResult deserialize(JSONObject o) {
        try {
            JSONObject jsonObject = (JSONObject) o;

            BaseMeasurementInfo base = parseBase(jsonObject);

            // These version and configuration keys are required; getLong, getString and getInt
            // throw when one is absent.
            long                 appVersionCode          = jsonObject.getLong("APP_VRS_CODE");
            String               dcVersionCode           = jsonObject.getString("DC_VRS_CODE");
            int                  databaseVersionCode     = jsonObject.getInt("DB_VRS_CODE");
            String               androidVersion          = jsonObject.getString("ANDROID_VRS");
            int                  androidSdk              = jsonObject.getInt("ANDROID_SDK");
            long                 clientVersionCode       = jsonObject.getLong("CLIENT_VRS_CODE");

            String               cohortId                = jsonObject.getString("COHORT_ID");
            int                  reportConfigRevision    = jsonObject.getInt("REPORT_CONFIG_REVISION");
            int                  reportConfigId          = jsonObject.getInt("REPORT_CONFIG_ID");
            String               configHash              = jsonObject.getString("CONFIG_HASH");

            // The roaming and permission flags are also required; getBoolean accepts a JSON
            // boolean or the strings true and false.
            boolean              isNetworkRoaming         = jsonObject.getBoolean("NETWORK_ROAMING");
            boolean              readPhoneState           = jsonObject.getBoolean("HAS_READ_PHONE_STATE");
            boolean              readPhoneStateBasic      = jsonObject.getBoolean("HAS_READ_BASIC_PHONE_STATE");
            boolean              hasCoarseLocationPermission = jsonObject.getBoolean("HAS_COARSE_LOCATION");
            boolean              hasFineLocationPermission = jsonObject.getBoolean("HAS_FINE_LOCATION");
            boolean              hasBackgroundAccessLocationPermission =
                    jsonObject.getBoolean("HAS_ACCESS_BACKGROUND_LOCATION");

            // These keys are optional: when one is missing, optString gives an empty string,
            // optBoolean false and optInt 0, so none of these values becomes null.
            String               exoplayerVersion                = jsonObject.optString("EXOPLAYER_VERSION");
            boolean              exoplayerDashAvailable          = jsonObject.optBoolean("EXOPLAYER_DASH_AVAILABLE");
            String               exoplayerDashInferredVersion    = jsonObject.optString("EXOPLAYER_DASH_INFERRED_VERSION");
            boolean              exoplayerHlsAvailable           = jsonObject.optBoolean("EXOPLAYER_HLS_AVAILABLE");
            String               exoplayerHlsInferredVersion     = jsonObject.optString("EXOPLAYER_HLS_INFERRED_VERSION");
            String               kotlinVersion                   = jsonObject.optString("KOTLIN_VERSION");

            int                  androidMinSdk       = jsonObject.optInt("ANDROID_MIN_SDK");
            int                  appStandbyBucket    = jsonObject.optInt("APP_STANDBY_BUCKET");
            // has is checked first so that an absent key becomes null rather than a default, which
            // matches toJson leaving the key out when the value is null.
            String               sdkDataUsageInfo    = jsonObject.has("SDK_DATA_USAGE_INFO")
                    ? jsonObject.optString("SDK_DATA_USAGE_INFO")
                    : null;
            // A connection is rebuilt only when CONNECTION_ID is present. If CONNECTION_START_TIME
            // is missing, optLong makes it 0, not null.
            String               connectionUid       = jsonObject.has("CONNECTION_ID")
                    ? jsonObject.optString("CONNECTION_ID")
                    : null;
            // Only the id and start time are given; the mask marks the other arguments as defaults.
            DeviceConnection       connectionInfo = connectionUid != null
                    ? new DeviceConnection(
                            connectionUid,
                            null,
                            null,
                            Long.valueOf(jsonObject.optLong("CONNECTION_START_TIME")),
                            null,
                            null,
                            null,
                            false,
                            null,
                            null,
                            null,
                            null,
                            null)
                    : null;
            String               accessPointName     = jsonObject.has("ACCESS_POINT_NAME")
                    ? jsonObject.optString("ACCESS_POINT_NAME")
                    : null;
            // optInt after has means a present but non-numeric value reads as 0 instead of
            // failing.
            Integer              simCarrierId        = jsonObject.has("SIM_CARRIER_ID")
                    ? Integer.valueOf(jsonObject.optInt("SIM_CARRIER_ID"))
                    : null;

            // The argument order differs from the read order: the fine location flag comes before
            // the coarse one here, so swapping these two arguments would misassign the
            // permissions.
            return new DailyResult(
                    base.id, base.taskId, base.taskName, base.jobType, base.dataEndpoint, base.timeOfResult,
                                      appVersionCode, dcVersionCode, databaseVersionCode, androidVersion,
                                      androidSdk, clientVersionCode, cohortId, reportConfigRevision, reportConfigId, configHash,
                                      isNetworkRoaming, readPhoneState, readPhoneStateBasic,
                                      hasFineLocationPermission, hasCoarseLocationPermission, hasBackgroundAccessLocationPermission,
                                      exoplayerVersion, exoplayerDashAvailable, exoplayerDashInferredVersion,
                                      exoplayerHlsAvailable, exoplayerHlsInferredVersion, kotlinVersion,
                                      androidMinSdk, appStandbyBucket, sdkDataUsageInfo, connectionInfo, accessPointName, simCarrierId);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Writes the base fields, then the client fields. org.json's put removes the key when the
     * value is null, so a null string such as kotlinVersion is left out and read back by
     * deserialize as an empty string.
     */
    public final JSONObject toJson(DailyResult result) {
        try {
            JSONObject json1 = toBaseJson(result);
            json1.put("COHORT_ID", result.cohortId);
            json1.put("APP_VRS_CODE", result.appVersionCode);
            json1.put("DC_VRS_CODE", result.dcVersionCode);
            json1.put("DB_VRS_CODE", result.dbVersionCode);
            json1.put("ANDROID_VRS", result.androidVersion);
            json1.put("ANDROID_SDK", result.androidSdk);
            json1.put("CLIENT_VRS_CODE", result.clientVersionCode);

            json1.put("REPORT_CONFIG_REVISION", result.reportConfigRevision);
            json1.put("REPORT_CONFIG_ID", result.reportConfigId);
            json1.put("CONFIG_HASH", result.configHash);

            json1.put("NETWORK_ROAMING", result.networkRoaming);
            json1.put("HAS_READ_PHONE_STATE", result.hasReadPhoneState);
            json1.put("HAS_READ_BASIC_PHONE_STATE", result.hasReadBasicPhoneState);
            json1.put("HAS_FINE_LOCATION", result.hasFineLocation);
            json1.put("HAS_COARSE_LOCATION", result.hasCoarseLocation);
            json1.put("HAS_ACCESS_BACKGROUND_LOCATION", result.hasBackgroundLocation);

            json1.put("EXOPLAYER_VERSION", result.exoplayerVersion);
            json1.put("EXOPLAYER_DASH_AVAILABLE", result.exoplayerDashAvailable);
            json1.put("EXOPLAYER_DASH_INFERRED_VERSION", result.exoplayerDashInferredVersion);
            json1.put("EXOPLAYER_HLS_AVAILABLE", result.exoplayerHlsAvailable);
            json1.put("EXOPLAYER_HLS_INFERRED_VERSION", result.exoplayerHlsInferredVersion);
            json1.put("KOTLIN_VERSION", result.kotlinVersion);


            json1.put("ANDROID_MIN_SDK", result.androidMinSdk);
            json1.put("APP_STANDBY_BUCKET", result.appStandbyBucket);
            json1.put("SDK_DATA_USAGE_INFO", result.sdkDataUsageInfo);
            // The connection id and start time are extracted separately so each can be skipped on
            // its own when absent.
            DeviceConnection connectionInfo = result.connectionInfo;
            Long connectionStartTime = null;
            String connectionUid = connectionInfo != null ? connectionInfo.id : null;
            connectionInfo = result.connectionInfo;
            if (connectionInfo != null) {
                connectionStartTime = connectionInfo.startTime;
            }

            // Only the connection id and start time are serialized. convert rebuilds every other
            // DeviceConnection field as null or false.
            if (connectionUid != null) {
                json1.put("CONNECTION_ID", connectionUid);
            }

            // The start time is written only when a connection exists and its start time is
            // non-null; deserialize reads a missing start time as 0.
            if (connectionStartTime != null) {
                json1.put("CONNECTION_START_TIME", connectionStartTime);
            }

            // Absent values are left out so that deserialize's has checks give null back.
            if (result.accessPointName != null) {
                json1.put("ACCESS_POINT_NAME", result.accessPointName);
            }

            if (result.simCarrierId != null) {
                json1.put("SIM_CARRIER_ID", result.simCarrierId);
            }
            return json1;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
