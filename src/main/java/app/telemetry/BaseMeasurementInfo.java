package app.telemetry;

/**
 * The fields every job result carries, as read back from its JSON.
 */
public final class BaseMeasurementInfo {
    public final long id;
    public final long taskId;
    public final String taskName;
    public final String jobType;
    public final long timeOfResult;
    public final String dataEndpoint;

    public BaseMeasurementInfo(long id, long taskId, String taskName, String jobType, long timeOfResult, String dataEndpoint) {
        this.id = id;
        this.taskId = taskId;
        this.taskName = taskName;
        this.jobType = jobType;
        this.timeOfResult = timeOfResult;
        this.dataEndpoint = dataEndpoint;
    }
}
