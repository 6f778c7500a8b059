package app.telemetry;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One network seen in a Wi-Fi scan, with the fields every result carries and the report header
 * (app, SDK, database and config versions). Its JSON is WifiScanCodec's.
 */
public final class WifiNetwork extends CommonJobResult {
    public final String appVersionCode;
    public final String dcVersionCode;
    public final int dbVersionCode;
    public final String androidVersion;
    public final int androidSdk;
    public final long clientVersionCode;
    public final String cohortId;
    public final int reportConfigRevision;
    public final int reportConfigId;
    public final String configHash;
    public final String connectionId;
    public final Long connectionStartTime;
    public final String wifiBssid;
    public final String wifiSsid;
    public final Integer wifiRssi;
    public final Integer wifiFrequency;
    public final String wifiCapabilities;
    public final Integer wifiChannelWidth;
    public final Integer wifiStandard;
    public final String wifiInformationElements;
    public final DeviceLocation wifiScanLocation;

    public WifiNetwork(long id, long taskId, String taskName, String jobType, long timeOfResult, String dataEndpoint,
                       String appVersionCode, String dcVersionCode, int dbVersionCode, String androidVersion, int androidSdk,
                       long clientVersionCode, String cohortId, int reportConfigRevision, int reportConfigId, String configHash,
                       String connectionId, Long connectionStartTime, String wifiBssid, String wifiSsid, Integer wifiRssi,
                       Integer wifiFrequency, String wifiCapabilities, Integer wifiChannelWidth, Integer wifiStandard,
                       String wifiInformationElements, DeviceLocation wifiScanLocation) {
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
        this.connectionId = connectionId;
        this.connectionStartTime = connectionStartTime;
        this.wifiBssid = wifiBssid;
        this.wifiSsid = wifiSsid;
        this.wifiRssi = wifiRssi;
        this.wifiFrequency = wifiFrequency;
        this.wifiCapabilities = wifiCapabilities;
        this.wifiChannelWidth = wifiChannelWidth;
        this.wifiStandard = wifiStandard;
        this.wifiInformationElements = wifiInformationElements;
        this.wifiScanLocation = wifiScanLocation;
    }

    @Override
    public void writeTo(JSONObject json) throws JSONException {
        JSONObject own = new WifiScanCodec().serialize(this);
        for (Iterator<String> keys = own.keys(); keys.hasNext(); ) {
            String key = keys.next();
            json.put(key, own.get(key));
        }
    }
}
