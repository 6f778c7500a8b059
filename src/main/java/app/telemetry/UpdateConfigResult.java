package app.telemetry;

import org.json.JSONObject;

/**
 * The result of one UPDATE_CONFIG run: the task it ran for and when the run began. It has no
 * fields of its own; like resultId() outside a store, its id is the time it was made.
 */
public final class UpdateConfigResult extends CommonJobResult {

    public UpdateConfigResult(long taskId, String taskName, long timeOfResult) {
        super(timeOfResult, taskId, taskName, "UPDATE_CONFIG", "", timeOfResult);
    }

    @Override
    public void writeTo(JSONObject json) {
    }
}
