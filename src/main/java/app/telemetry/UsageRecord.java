package app.telemetry;

/**
 * The bytes one job of a task moved, counted on the cellular and Wi-Fi interfaces and in total, with
 * the network it ran on, when, and whether the app was in the foreground.
 */
public final class UsageRecord {
    public final long taskId;
    public final String taskName;
    public final String jobType;
    public final NetworkTypes.Generation networkGeneration;
    public final long timeInMillis;
    public final int networkType;
    public final int connectionType;
    public final long cellRxBytes;
    public final long cellTxBytes;
    public final long wifiRxBytes;
    public final long wifiTxBytes;
    public final long totalRxBytes;
    public final long totalTxBytes;
    public final String appState;

    public UsageRecord(long taskId, String taskName, String jobType, NetworkTypes.Generation networkGeneration,
            long timeInMillis, int networkType, int connectionType, long cellRxBytes, long cellTxBytes,
            long wifiRxBytes, long wifiTxBytes, long totalRxBytes, long totalTxBytes, String appState) {
        this.taskId = taskId;
        this.taskName = taskName;
        this.jobType = jobType;
        this.networkGeneration = networkGeneration;
        this.timeInMillis = timeInMillis;
        this.networkType = networkType;
        this.connectionType = connectionType;
        this.cellRxBytes = cellRxBytes;
        this.cellTxBytes = cellTxBytes;
        this.wifiRxBytes = wifiRxBytes;
        this.wifiTxBytes = wifiTxBytes;
        this.totalRxBytes = totalRxBytes;
        this.totalTxBytes = totalTxBytes;
        this.appState = appState;
    }
}
