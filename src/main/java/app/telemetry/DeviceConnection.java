package app.telemetry;

/**
 * One connection of the device as it was tracked: its id, type and mobile subtype, when it started
 * and ended, the cell tower or Wi-Fi BSSID it used, whether it was roaming, where the device was,
 * the SIM's network id and name, the NR state, and when a task last ran on it. Unknown values are
 * null.
 */
public final class DeviceConnection {
    public final String id;
    public final Integer type;
    public final Integer mobileSubtype;
    public final Long startTime;
    public final Long endTime;
    public final CellTower cellTower;
    public final String wifiBssid;
    public final Boolean isRoaming;
    public final DeviceLocation location;
    public final String networkIdSim;
    public final String networkNameSim;
    public final Integer nrState;
    public final Long lastTaskTime;

    public DeviceConnection(String id, Integer type, Integer mobileSubtype, Long startTime, Long endTime, CellTower cellTower,
            String wifiBssid, Boolean isRoaming, DeviceLocation location, String networkIdSim, String networkNameSim,
            Integer nrState, Long lastTaskTime) {
        this.id = id;
        this.type = type;
        this.mobileSubtype = mobileSubtype;
        this.startTime = startTime;
        this.endTime = endTime;
        this.cellTower = cellTower;
        this.wifiBssid = wifiBssid;
        this.isRoaming = isRoaming;
        this.location = location;
        this.networkIdSim = networkIdSim;
        this.networkNameSim = networkNameSim;
        this.nrState = nrState;
        this.lastTaskTime = lastTaskTime;
    }
}
