package app.telemetry;

import org.json.JSONObject;

/**
 * Adds the trigger type to the common job-result JSON fields.
 */
public final class JobResultJsonConverter extends JsonCodec2<SchedulerInfoResult> {
    @Override
    public final JSONObject serialize(SchedulerInfoResult schedulerInfoResult) {
        try {
            JSONObject json = toBaseJson(schedulerInfoResult);
            json.put("JOB_RESULT_TRIGGER_TYPE", schedulerInfoResult.triggerType);
            return json;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final SchedulerInfoResult deserialize(JSONObject json) {
        try {
            BaseMeasurementInfo fields = parseBase(json);
            // getString throws when the key is missing, so a missing trigger type fails
            // deserialization.
            String string = json.getString("JOB_RESULT_TRIGGER_TYPE");
            return new SchedulerInfoResult(fields.id, fields.taskId, fields.taskName, fields.jobType, fields.dataEndpoint, fields.timeOfResult, string);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // rethrows checked JSON exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
