package app.telemetry;

/**
 * A UsageRecord as a database row keeps it: the generation by name and the time and byte counts as
 * text; RecordMapper converts between the two.
 */
public final class JobUsageRow {
    public final long id;
    public final long taskId;
    public final String taskName;
    public final String jobType;
    public final String networkGeneration;
    public final String timeInMillis;
    public final int networkType;
    public final int connectionType;
    public final String cellRxBytes;
    public final String cellTxBytes;
    public final String wifiRxBytes;
    public final String wifiTxBytes;
    public final String totalRxBytes;
    public final String totalTxBytes;
    public final String appState;

    public JobUsageRow(long id, long taskId, String taskName, String jobType, String networkGeneration, String timeInMillis,
            int networkType, int connectionType, String cellRxBytes, String cellTxBytes, String wifiRxBytes,
            String wifiTxBytes, String totalRxBytes, String totalTxBytes, String appState) {
        this.id = id;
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
