package app.telemetry;

/**
 * A job result as the results table keeps it: its id, when it was measured, its task's name, its
 * job type, when it was stored, and the result itself encoded as text.
 */
public final class StoredResult {
    public final long id;
    public final long timeOfResult;
    public final String taskName;
    public final String jobType;
    public final long insertedAt;
    public final String payload;

    public StoredResult(long id, long timeOfResult, String taskName, String jobType, long insertedAt, String payload) {
        this.id = id;
        this.timeOfResult = timeOfResult;
        this.taskName = taskName;
        this.jobType = jobType;
        this.insertedAt = insertedAt;
        this.payload = payload;
    }
}
