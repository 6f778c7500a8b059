package app.telemetry;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device's public IP address as one job found it, with the fields every result carries.
 */
public final class PublicIpResult extends JobResultBase {
    public final long id;
    public final long taskId;
    public final String taskName;
    public final String jobType;
    public final String dataEndpoint;
    public final long timeOfResult;
    public final String publicIp;

    public PublicIpResult(long id, long taskId, String taskName, String jobType, String dataEndpoint, long timeOfResult, String publicIp) {
        this.id = id;
        this.taskId = taskId;
        this.taskName = taskName;
        this.jobType = jobType;
        this.dataEndpoint = dataEndpoint;
        this.timeOfResult = timeOfResult;
        this.publicIp = publicIp;
    }

    @Override
    public long getResultId() {
        return id;
    }

    @Override
    public long getTaskId() {
        return taskId;
    }

    @Override
    public String getTaskName() {
        return taskName;
    }

    @Override
    public String getJobType() {
        return jobType;
    }

    @Override
    public String getDataEndpoint() {
        return dataEndpoint;
    }

    @Override
    public long getTimeOfResult() {
        return timeOfResult;
    }

    @Override
    public void writeTo(JSONObject json) throws JSONException {
        if (publicIp != null) {
            json.put("public_ip", publicIp);
        }
    }
}
