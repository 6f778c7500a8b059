package app.telemetry;

import org.json.JSONObject;

/**
 * An upload throughput job's result; it carries the fields every result carries.
 */
public final class ThroughputUploadResult extends CommonJobResult {
    public ThroughputUploadResult(long id, long taskId, String taskName, String jobType, String dataEndpoint, long timeOfResult) {
        super(id, taskId, taskName, jobType, dataEndpoint, timeOfResult);
    }

    /** The same result under another id. */
    public static ThroughputUploadResult copy(ThroughputUploadResult result, long id) {
        return new ThroughputUploadResult(id, result.taskId, result.taskName, result.jobType, result.dataEndpoint, result.timeOfResult);
    }

    @Override
    public void writeTo(JSONObject json) {
    }
}
