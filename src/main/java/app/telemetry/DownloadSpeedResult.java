package app.telemetry;

import org.json.JSONObject;

/**
 * A download speed job's result; it carries the fields every result carries.
 */
public final class DownloadSpeedResult extends CommonJobResult {
    public DownloadSpeedResult(long id, long taskId, String taskName, String jobType, String dataEndpoint, long timeOfResult) {
        super(id, taskId, taskName, jobType, dataEndpoint, timeOfResult);
    }

    /** The same result under another id. */
    public static DownloadSpeedResult copy(DownloadSpeedResult result, long id) {
        return new DownloadSpeedResult(id, result.taskId, result.taskName, result.jobType, result.dataEndpoint, result.timeOfResult);
    }

    @Override
    public void writeTo(JSONObject json) {
    }
}
