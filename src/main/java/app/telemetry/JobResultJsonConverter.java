package app.telemetry;

import org.json.JSONObject;

/**
 * Adds the trigger type to the common job-result JSON fields.
 */
public final class JobResultJsonConverter extends BaseJobResultJsonConverter {
    @Override
    public final Object serialize(Object input) {
        try {
            SchedulerInfoResult schedulerInfoResult = (SchedulerInfoResult) input;
            JSONObject json = super.toJson(schedulerInfoResult);
            json.put("JOB_RESULT_TRIGGER_TYPE", schedulerInfoResult.triggerType);
            return json;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final Object deserialize(Object input) {
        try {
            JSONObject json = (JSONObject) input;
            BaseJobResultJsonConverter.CommonFields fields = readCommonFields(json);
            // getString throws when the key is missing, so a missing trigger type fails
            // deserialization.
            String string = json.getString("JOB_RESULT_TRIGGER_TYPE");
            return new SchedulerInfoResult(fields.id, fields.taskId, fields.taskName, fields.jobType, fields.time, fields.dataEndpoint, string);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // rethrows checked JSON exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
