package app.telemetry;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;

/**
 * Base of the SDK's jobs: execute records which task run it belongs to, and finish, fail and stop
 * report the end to the task running it (or, outside a task, to the callback it was made with).
 */
public abstract class BaseJob {
    public final ActionCallback actions;
    public ExecutionContext task;
    public TaskResults result;
    public TaskListener listener;
    public long taskId;
    public String taskName;
    public String dataEndpoint;
    public boolean isManualExecution;
    public volatile boolean stopped;

    public BaseJob(ActionCallback actions) {
        this.actions = actions;
    }

    public abstract String getTypeName();

    public void execute(long taskId, String taskName, String dataEndpoint, boolean isManualExecution) throws IOException, InterruptedException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        this.taskId = taskId;
        this.taskName = taskName;
        this.dataEndpoint = dataEndpoint;
        this.isManualExecution = isManualExecution;
        this.stopped = false;
        if (task != null) {
            task.setCurrentJob(this);
        }
    }

    public final ActionCallback callback() {
        return task != null ? task : actions;
    }

    public void finish(long taskId, String taskName) {
        callback().onJobFinished(taskId, taskName, getTypeName());
    }

    public void fail(long taskId, String taskName) {
        callback().onJobFailed(taskId, taskName, getTypeName());
    }

    public void stop(long taskId, String taskName) {
        stopped = true;
        callback().onJobStopped(taskId, taskName, getTypeName());
    }

    public final String getTaskName() {
        return taskName;
    }

    public final BackgroundConfig getConfig() {
        return callback().getConfig();
    }
}
