package app.telemetry;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One tracked connection as it is reported when the connections are flushed: the fields every
 * result carries, the app's, SDK's and database's versions, the report configuration, and the
 * connection (its id, type, times, cell tower or Wi-Fi BSSID, roaming, location, SIM network, NR
 * state and last task time); the report holds them under ConnectionReportMapper's keys.
 */
public final class FlushConnectionEntry extends CommonJobResult {
    public final String appVrsCode;
    public final String dcVrsCode;
    public final int dbVrsCode;
    public final String androidVrs;
    public final int androidSdk;
    public final long clientVrsCode;
    public final String cohortId;
    public final int reportConfigRevision;
    public final int reportConfigId;
    public final String configHash;
    public final String connectionId;
    public final Integer deviceConnectionType;
    public final Integer deviceConnectionMobileSubtype;
    public final Long connectionStartTime;
    public final Long connectionEndTime;
    public final CellTower cellTower;
    public final String wifiBssid;
    public final boolean deviceConnectionIsRoaming;
    public final DeviceLocation location;
    public final String networkIdSim;
    public final String networkNameSim;
    public final Integer nrState;
    public final Long lastTaskTime;

    public FlushConnectionEntry(long id, long taskId, String taskName, String jobType, String dataEndpoint, long timeOfResult,
            String appVrsCode, String dcVrsCode, int dbVrsCode, String androidVrs,
            int androidSdk, long clientVrsCode, String cohortId, int reportConfigRevision,
            int reportConfigId, String configHash, String connectionId, Integer deviceConnectionType,
            Integer deviceConnectionMobileSubtype, Long connectionStartTime, Long connectionEndTime, CellTower cellTower,
            String wifiBssid, boolean deviceConnectionIsRoaming, DeviceLocation location, String networkIdSim,
            String networkNameSim, Integer nrState, Long lastTaskTime) {
        super(id, taskId, taskName, jobType, dataEndpoint, timeOfResult);
        this.appVrsCode = appVrsCode;
        this.dcVrsCode = dcVrsCode;
        this.dbVrsCode = dbVrsCode;
        this.androidVrs = androidVrs;
        this.androidSdk = androidSdk;
        this.clientVrsCode = clientVrsCode;
        this.cohortId = cohortId;
        this.reportConfigRevision = reportConfigRevision;
        this.reportConfigId = reportConfigId;
        this.configHash = configHash;
        this.connectionId = connectionId;
        this.deviceConnectionType = deviceConnectionType;
        this.deviceConnectionMobileSubtype = deviceConnectionMobileSubtype;
        this.connectionStartTime = connectionStartTime;
        this.connectionEndTime = connectionEndTime;
        this.cellTower = cellTower;
        this.wifiBssid = wifiBssid;
        this.deviceConnectionIsRoaming = deviceConnectionIsRoaming;
        this.location = location;
        this.networkIdSim = networkIdSim;
        this.networkNameSim = networkNameSim;
        this.nrState = nrState;
        this.lastTaskTime = lastTaskTime;
    }

    @Override
    public void writeTo(JSONObject json) throws JSONException {
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) new ConnectionReportMapper().convert(this)).entrySet()) {
            json.put((String) entry.getKey(), entry.getValue());
        }
    }
}
