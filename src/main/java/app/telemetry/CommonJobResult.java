package app.telemetry;

/**
 * A job result that keeps the fields every result carries as its own fields.
 */
public abstract class CommonJobResult extends JobResultBase {
    public final long id;
    public final long taskId;
    public final String taskName;
    public final String jobType;
    public final String dataEndpoint;
    public final long timeOfResult;

    protected CommonJobResult(long id, long taskId, String taskName, String jobType, String dataEndpoint, long timeOfResult) {
        this.id = id;
        this.taskId = taskId;
        this.taskName = taskName;
        this.jobType = jobType;
        this.dataEndpoint = dataEndpoint;
        this.timeOfResult = timeOfResult;
    }

    @Override
    public final long getResultId() {
        return id;
    }

    @Override
    public final long getTaskId() {
        return taskId;
    }

    @Override
    public final String getTaskName() {
        return taskName;
    }

    @Override
    public final String getJobType() {
        return jobType;
    }

    @Override
    public final String getDataEndpoint() {
        return dataEndpoint;
    }

    @Override
    public final long getTimeOfResult() {
        return timeOfResult;
    }
}
