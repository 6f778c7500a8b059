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
 * Test jobs are made with the second constructor and override executeTest (or start): they report
 * their state events with reportEvent, and their final result through resultListener, which by
 * default puts it among the task run's results.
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

    public JobDataSource dataSource;
    public JobConfigProvider metadataProvider;
    public ElapsedClock jobClock;
    public NetworkInfoProvider networkInfoProvider;
    public JobStateStore stateStore;
    public JobResultMapper resultMapper;
    public String startNetwork;
    /** Where a check job reports its outcome's message; none by default. */
    public EventSink eventSink;
    public ResultListener resultListener = new ResultListener() {
        @Override
        public void onFinalResult(String type, JobResultBase finalResult) {
            (resultMapper != null ? resultMapper : new JobResultMapper()).store(result, finalResult);
        }
    };

    public BaseJob(ActionCallback actions) {
        this.actions = actions;
    }

    public BaseJob(JobDataSource dataSource, JobConfigProvider metadataProvider, ElapsedClock clock,
                   NetworkInfoProvider networkInfoProvider, JobStateStore stateStore, JobResultMapper resultMapper) {
        this((ActionCallback) null);
        this.dataSource = dataSource;
        this.metadataProvider = metadataProvider;
        this.jobClock = clock;
        this.networkInfoProvider = networkInfoProvider;
        this.stateStore = stateStore;
        this.resultMapper = resultMapper;
    }

    /** The type of the job; a test job names it as its response type. */
    public String getTypeName() {
        return getResponseType();
    }

    public String getResponseType() {
        return null;
    }

    public void execute(long taskId, String taskName, String dataEndpoint, boolean isManualExecution) throws IOException, InterruptedException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        executeTest(taskId, taskName, dataEndpoint, isManualExecution);
    }

    public void executeTest(long taskId, String taskName, String dataEndpoint, boolean isManualExecution) throws IOException, InterruptedException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        start(taskId, taskName, dataEndpoint, isManualExecution);
    }

    /** Records the run this job belongs to; the network it starts on is kept to tell a change. */
    public void start(long taskId, String taskName, String dataEndpoint, boolean isManualExecution) throws IOException, InterruptedException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        this.taskId = taskId;
        this.taskName = taskName;
        this.dataEndpoint = dataEndpoint;
        this.isManualExecution = isManualExecution;
        this.stopped = false;
        this.startNetwork = networkInfoProvider != null ? networkInfoProvider.currentNetwork() : null;
        if (task != null) {
            task.setCurrentJob(this);
        }
    }

    /** The task (or callback) the job runs for, whose config it reads. */
    public final ActionCallback currentTask() {
        return callback();
    }

    public final void complete(long taskId, String taskName) {
        finish(taskId, taskName);
    }

    public final void reportEvent(String event) {
        if (stateStore != null) {
            stateStore.record(getTypeName(), event);
        }
    }

    public final long resultId() {
        return dataSource != null ? dataSource.nextId() : System.currentTimeMillis();
    }

    public final String taskName() {
        return taskName;
    }

    /** Whether the device's network is another one than when the job started. */
    public final boolean getConnectionChanged() {
        return networkInfoProvider != null && !java.util.Objects.equals(startNetwork, networkInfoProvider.currentNetwork());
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
