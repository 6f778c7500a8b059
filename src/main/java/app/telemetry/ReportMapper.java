/*
 * Flattens one DailyResult into a HashMap keyed by upper-case report names. Seventeen keys are
 * always written; every other key appears only when its source value is non-null. Booleans become
 * integers: roaming and the exoplayer flags are written inline as 1 or 0, and the five permission
 * flags go through the injected boolConverter.
 */
package app.telemetry;

import java.util.HashMap;

public final class ReportMapper implements Converter {
    /**
     * Supplied by the caller, so the integer stored for each permission flag is whatever this
     * converter returns.
     */
    public final Converter<Boolean, Integer> boolConverter;

    public ReportMapper(Converter<? super Boolean, Integer> boolConverter) {
        // The narrowing cast is allowed because a converter that takes a supertype of Boolean also
        // takes Boolean.
        this.boolConverter = (Converter<Boolean, Integer>) boolConverter;
    }

    /**
     * Takes an Object because Converter is implemented raw, so anything other than a DailyResult
     * throws ClassCastException. A new map is built on each call and handed to the caller.
     */
    @Override
    public final Object convert(Object result) {
        Integer dashFlag;
        String connectionId;
        DailyResult dailyResult = (DailyResult) result;
        HashMap hashMap = new HashMap();
        hashMap.put("COHORT_ID", dailyResult.cohortId);
        hashMap.put("APP_VRS_CODE", dailyResult.appVersionCode);
        hashMap.put("DC_VRS_CODE", dailyResult.dcVersionCode);
        hashMap.put("DB_VRS_CODE", dailyResult.dbVersionCode);
        hashMap.put("ANDROID_VRS", dailyResult.androidVersion);
        hashMap.put("ANDROID_SDK", dailyResult.androidSdk);
        hashMap.put("CLIENT_VRS_CODE", dailyResult.clientVersionCode);
        hashMap.put("REPORT_CONFIG_REVISION", dailyResult.reportConfigRevision);
        hashMap.put("REPORT_CONFIG_ID", dailyResult.reportConfigId);
        hashMap.put("CONFIG_HASH", dailyResult.configHash);
        hashMap.put("TIME", dailyResult.timeOfResult);
        // Written inline as 1 or 0, not through boolConverter.
        hashMap.put("NETWORK_ROAMING", dailyResult.networkRoaming ? 1 : 0);
        hashMap.put("PM_READ_PHONE_STATE", this.boolConverter.convert(dailyResult.hasReadPhoneState));
        hashMap.put("PM_READ_BASIC_PHONE_STATE", this.boolConverter.convert(dailyResult.hasReadBasicPhoneState));
        hashMap.put("PM_ACCESS_FINE_LOCATION", this.boolConverter.convert(dailyResult.hasFineLocation));
        hashMap.put("PM_ACCESS_COARSE_LOCATION", this.boolConverter.convert(dailyResult.hasCoarseLocation));
        hashMap.put("PM_ACCESS_BACKGROUND_LOCATION", this.boolConverter.convert(dailyResult.hasBackgroundLocation));
        String exoplayerVersion = dailyResult.exoplayerVersion;
        if (exoplayerVersion != null) {
            hashMap.put("EXOPLAYER_VERSION", exoplayerVersion);
        }
        // Treated as three states: TRUE writes EXOPLAYER_DASH_AVAILABLE as 1, FALSE writes 0, and
        // null leaves the key out instead of storing null.
        Boolean dashAvailable = dailyResult.exoplayerDashAvailable;
        if (dashAvailable != null) {
            dashFlag = Integer.valueOf(dashAvailable.booleanValue() ? 1 : 0);
        } else {
            dashFlag = null;
        }
        if (dashFlag != null) {
            hashMap.put("EXOPLAYER_DASH_AVAILABLE", dashFlag);
        }
        String dashVersion = dailyResult.exoplayerDashInferredVersion;
        if (dashVersion != null) {
            hashMap.put("EXOPLAYER_DASH_INFERRED_VERSION", dashVersion);
        }
        Boolean hlsAvailable = dailyResult.exoplayerHlsAvailable;
        // Follows the same three-state rule as the DASH flag.
        Integer hlsFlag = hlsAvailable != null ? Integer.valueOf(hlsAvailable.booleanValue() ? 1 : 0) : null;
        if (hlsFlag != null) {
            hashMap.put("EXOPLAYER_HLS_AVAILABLE", hlsFlag);
        }
        String hlsVersion = dailyResult.exoplayerHlsInferredVersion;
        if (hlsVersion != null) {
            hashMap.put("EXOPLAYER_HLS_INFERRED_VERSION", hlsVersion);
        }
        String kotlinVersion = dailyResult.kotlinVersion;
        if (kotlinVersion != null) {
            hashMap.put("KOTLIN_VERSION", kotlinVersion);
        }
        Integer minSdk = dailyResult.androidMinSdk;
        if (minSdk != null) {
            hashMap.put("ANDROID_MIN_SDK", minSdk);
        }
        Integer standbyBucket = dailyResult.appStandbyBucket;
        if (standbyBucket != null) {
            hashMap.put("APP_STANDBY_BUCKET", standbyBucket);
        }
        String dataUsageInfo = dailyResult.sdkDataUsageInfo;
        if (dataUsageInfo != null) {
            hashMap.put("SDK_DATA_USAGE_INFO", dataUsageInfo);
        }
        // CONNECTION_ID and CONNECTION_START_TIME both come from connectionInfo. A null
        // connectionInfo drops both keys, and a null field inside it drops only that field's key.
        DeviceConnection connectionInfo = dailyResult.connectionInfo;
        if (connectionInfo != null) {
            connectionId = connectionInfo.id;
        } else {
            connectionId = null;
        }
        if (connectionId != null) {
            hashMap.put("CONNECTION_ID", connectionId);
        }
        DeviceConnection connection = dailyResult.connectionInfo;
        Long connectionStartTime = null;
        if (connection != null) {
            connectionStartTime = connection.startTime;
        }
        if (connectionStartTime != null) {
            hashMap.put("CONNECTION_START_TIME", connectionStartTime);
        }
        String accessPointName = dailyResult.accessPointName;
        if (accessPointName != null) {
            hashMap.put("ACCESS_POINT_NAME", accessPointName);
        }
        Integer simCarrierId = dailyResult.simCarrierId;
        if (simCarrierId != null) {
            hashMap.put("SIM_CARRIER_ID", simCarrierId);
        }
        return hashMap;
    }
}
