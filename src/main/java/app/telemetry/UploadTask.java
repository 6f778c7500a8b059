/*
 * Uploads stored results for a set of task names as a background job. execute gates on policy,
 * consent and connectivity, takes a connection snapshot, then, holding the coordinator's lock,
 * collects not-yet-uploaded result ids per name, batches them, turns each batch into upload jobs
 * and passes each job to the coordinator. Once every counted job has completed it stores one
 * shared result and calls each registered listener, whose callbacks end the task through finish or
 * finishWithError. Failed gates and a missing snapshot also end it through finishWithError.
 */
package app.telemetry;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;

public final class UploadTask extends BaseJob implements UploadCoordinator.UploadListener {
    public final DataSource dataSource;
    public final ConsentChecker connectionCheck;
    public final UploadCoordinator queue;
    public final AdaptiveSettings reporter;
    public final ElapsedClock sink;
    public final LowMemoryMonitor policy;
    public final TaskDataSource idProvider;
    public final ConnectivityProvider network;
    /**
     * Task names to upload; when empty, execute uses every id idProvider returns instead.
     */
    public final List<String> candidates;
    /**
     * Taken from the TestType name at construction and used as the key in listener reports.
     */
    public final String typeName;

    public UploadTask(DataSource dataSource,
                      ConsentChecker connectionCheck,
                      UploadCoordinator queue,
                      AdaptiveSettings reporter,
                      ElapsedClock sink,
                      LowMemoryMonitor policy,
                      TaskDataSource idProvider,
                      ConnectivityProvider network,
                      List<String> candidates,
                      TestType type,
                      ActionCallback actions) {
        super(actions);
        this.dataSource = dataSource;
        this.connectionCheck = connectionCheck;
        this.queue = queue;
        this.reporter = reporter;
        this.sink = sink;
        this.policy = policy;
        this.idProvider = idProvider;
        this.network = network;
        this.candidates = candidates;
        this.typeName = type.name();
    }

    /**
     * Called from the notification loop in execute when the shared result is a success; finishes
     * using the given id.
     */
    @Override
    public final void onUploadSuccess(long test_id) {
        finish(test_id, getTaskName());
    }

    /**
     * Ignores the id and ends this task's own run through finishWithError.
     */
    @Override
    public final void onUploadFailure(long test_id) {
        finishWithError();
    }

    @Override
    public final void execute(long test_id, String taskName, String dataEndpoint, boolean isManualExecution) throws IOException, InterruptedException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        // The base execute runs before any gate, so it happens even when a check below fails.
        super.execute(test_id, taskName, dataEndpoint, isManualExecution);
        // Gates run in order policy, consent, connectivity; the first failure ends the task and
        // getSnapshot is never reached.
        if (!policy.isAllowed()) {
            finishWithError();
            return;
        }
        if (!connectionCheck.hasConsent()) {
            finishWithError();
            return;
        }
        if (!network.isConnected()) {
            finishWithError();
            return;
        }
        ConnectionSnapshot connection = dataSource.getSnapshot();

        // This path ends the task through finishWithError without uploading.
        if (connection == null) {
            // Если информация о сети недоступна, выходим без загрузки результатов
            reporter.reportError();
            finishWithError();
            return;
        }

        List<String> dumps = candidates.isEmpty() ? idProvider.getAllTaskIds() : candidates;

        // Nothing to upload counts as a normal finish, not an error, and no listener is
        // registered.
        if (dumps.isEmpty()) {
            finish(test_id, taskName);
            return;
        }

        // Registered before uploading so the notification loop below also reaches this task.
        queue.listeners.put(Long.valueOf(test_id), this);

        UploadCoordinator coordinator = queue;
        ConnectionSnapshot connectionSnapshot = connection;
        BackgroundConfig quota = getConfig();
        // Counters, currentJob and the result are rebuilt under the coordinator's lock, and the
        // tracker points at the coordinator only while the upload loop runs.
        synchronized (coordinator.lock) {

            coordinator.tracker.setActive(coordinator);
            coordinator.totalJobs = 0;
            coordinator.completedJobs = 0;
            coordinator.successfulJobs = 0;
            coordinator.currentJob = null;

            int batchSize = quota.getMaxReportsPerUpload();
            for (String str : dumps) {

                List<Long> lPurgeIds = coordinator.repository.getTaskIdsByName(str);

                ArrayList listFilter = new ArrayList();
                for (Object obj : lPurgeIds) {
                    long longValue = ((Number) obj).longValue();

                    // Ids already in the upload log are dropped, so a name whose results were all
                    // uploaded adds no jobs.
                    if (!coordinator.uploadLog.getUploadedIds().contains(longValue)) {
                        listFilter.add(obj);
                    }
                }

                // Kotlin's chunked splits the remaining ids into batches of batchSize, so 250 ids
                // with size 100 give 100, 100 and 50; a batchSize of zero or less makes chunked
                // throw IllegalArgumentException.
                for (List list : (List<List>) kotlin.collections.CollectionsKt.chunked(listFilter, batchSize)) {

                    List<JobResultBase> lMapJobs = coordinator.repository.getTasks(list);

                    // Each job bumps totalJobs and becomes currentJob before its upload, with
                    // payload encryption following the background config.
                    for (UploadJobData HEAD : coordinator.jobFactory.create(lMapJobs)) {
                        coordinator.totalJobs++;
                        coordinator.currentJob = HEAD;
                        coordinator.upload(connectionSnapshot, HEAD, quota.getPayloadEncryptionEnabled());
                    }
                }
            }
            coordinator.tracker.setActive(null);

            int completed = coordinator.completedJobs;
            int total = coordinator.totalJobs;
            Result uploadResult = null;
            // A result exists only once every counted job has completed: 3 of 3 completed with 2
            // successful gives UnknownError, while no jobs at all gives 0 == 0 and a Success.
            // Otherwise the result stays null and execute returns without notifying or finishing.
            if (completed == total) {
                uploadResult = coordinator.successfulJobs == total ? new Result.Success(new byte[0]) : new Result.UnknownError(null, "Not all results were uploaded.");
            }
            coordinator.result = uploadResult;

            if (coordinator.result == null) {
                return;
            }
        }
        // Listeners are notified outside the lock, each with its own map key; a Success calls
        // onUploadSuccess, any other result onUploadFailure.
        Map<Long, UploadCoordinator.UploadListener> map = coordinator.listeners;
        for (Map.Entry<Long, UploadCoordinator.UploadListener> entry : map.entrySet()) {
            long id = entry.getKey().longValue();
            UploadCoordinator.UploadListener listener = entry.getValue();
            Result result = coordinator.result;
            if (result instanceof Result.Success) {
                listener.onUploadSuccess(id);
            } else {
                listener.onUploadFailure(id);
            }
        }
    }

    /**
     * Unregisters from the coordinator before the base finish, then reports a TimedEvent stamped
     * with the current wall-clock time under typeName.
     */
    @Override
    public final void finish(long taskId, String str) {
        this.queue.removeListener(taskId);
        super.finish(taskId, str);

        TaskListener listener = this.listener;
        if (listener != null) {
            listener.report(this.typeName, new TimedEvent(taskId, str, System.currentTimeMillis()));
        }
    }

    @Override
    public final void stop(long taskId, String str) {
        this.queue.removeListener(taskId);
        super.stop(taskId, str);
    }

    @Override
    public final String getTypeName() {
        return this.typeName;
    }

    /**
     * A stopped task ends through finish instead. Otherwise it unregisters, reports text such as
     * "[upload:7] Unknown error" for task name upload and id 7, then calls the base fail.
     */
    public final void finishWithError() {
        if (stopped) {
            finish(taskId, getTaskName());
        } else {
            long id = taskId;
            String taskName = getTaskName();
            queue.removeListener(id);

            TaskListener listener = this.listener;
            if (listener != null) {
                listener.report(this.typeName, "[" + taskName + ":" + id + "] Unknown error");
            }

            super.fail(id, taskName);

        }
    }
}
