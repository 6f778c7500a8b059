package app.telemetry;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The daily client report: the fields every result carries, the app's, SDK's and database's
 * versions, the report configuration, roaming, the permissions held, the player libraries found,
 * the standby bucket, the SDK's data usage, the current connection, the APN and the SIM carrier;
 * the report holds them under ReportMapper's keys.
 */
public final class DailyResult extends CommonJobResult {
    public final long appVersionCode;
    public final String dcVersionCode;
    public final int dbVersionCode;
    public final String androidVersion;
    public final int androidSdk;
    public final long clientVersionCode;
    public final String cohortId;
    public final int reportConfigRevision;
    public final int reportConfigId;
    public final String configHash;
    public final boolean networkRoaming;
    public final boolean hasReadPhoneState;
    public final boolean hasReadBasicPhoneState;
    public final boolean hasFineLocation;
    public final boolean hasCoarseLocation;
    public final boolean hasBackgroundLocation;
    public final String exoplayerVersion;
    public final Boolean exoplayerDashAvailable;
    public final String exoplayerDashInferredVersion;
    public final Boolean exoplayerHlsAvailable;
    public final String exoplayerHlsInferredVersion;
    public final String kotlinVersion;
    public final Integer androidMinSdk;
    public final Integer appStandbyBucket;
    public final String sdkDataUsageInfo;
    public final DeviceConnection connectionInfo;
    public final String accessPointName;
    public final Integer simCarrierId;

    public DailyResult(long id, long taskId, String taskName, String jobType, String dataEndpoint, long timeOfResult,
            long appVersionCode, String dcVersionCode, int dbVersionCode, String androidVersion,
            int androidSdk, long clientVersionCode, String cohortId, int reportConfigRevision,
            int reportConfigId, String configHash, boolean networkRoaming, boolean hasReadPhoneState,
            boolean hasReadBasicPhoneState, boolean hasFineLocation, boolean hasCoarseLocation, boolean hasBackgroundLocation,
            String exoplayerVersion, Boolean exoplayerDashAvailable, String exoplayerDashInferredVersion, Boolean exoplayerHlsAvailable,
            String exoplayerHlsInferredVersion, String kotlinVersion, Integer androidMinSdk, Integer appStandbyBucket,
            String sdkDataUsageInfo, DeviceConnection connectionInfo, String accessPointName, Integer simCarrierId) {
        super(id, taskId, taskName, jobType, dataEndpoint, timeOfResult);
        this.appVersionCode = appVersionCode;
        this.dcVersionCode = dcVersionCode;
        this.dbVersionCode = dbVersionCode;
        this.androidVersion = androidVersion;
        this.androidSdk = androidSdk;
        this.clientVersionCode = clientVersionCode;
        this.cohortId = cohortId;
        this.reportConfigRevision = reportConfigRevision;
        this.reportConfigId = reportConfigId;
        this.configHash = configHash;
        this.networkRoaming = networkRoaming;
        this.hasReadPhoneState = hasReadPhoneState;
        this.hasReadBasicPhoneState = hasReadBasicPhoneState;
        this.hasFineLocation = hasFineLocation;
        this.hasCoarseLocation = hasCoarseLocation;
        this.hasBackgroundLocation = hasBackgroundLocation;
        this.exoplayerVersion = exoplayerVersion;
        this.exoplayerDashAvailable = exoplayerDashAvailable;
        this.exoplayerDashInferredVersion = exoplayerDashInferredVersion;
        this.exoplayerHlsAvailable = exoplayerHlsAvailable;
        this.exoplayerHlsInferredVersion = exoplayerHlsInferredVersion;
        this.kotlinVersion = kotlinVersion;
        this.androidMinSdk = androidMinSdk;
        this.appStandbyBucket = appStandbyBucket;
        this.sdkDataUsageInfo = sdkDataUsageInfo;
        this.connectionInfo = connectionInfo;
        this.accessPointName = accessPointName;
        this.simCarrierId = simCarrierId;
    }

    @Override
    public void writeTo(JSONObject json) throws JSONException {
        Converter<Boolean, Integer> flag = granted -> granted == null ? null : (granted ? 1 : 0);
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) new ReportMapper(flag).convert(this)).entrySet()) {
            json.put((String) entry.getKey(), entry.getValue() == null ? JSONObject.NULL : entry.getValue());
        }
    }
}
