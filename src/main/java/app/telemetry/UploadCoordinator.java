package app.telemetry;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Sends stored job results to their data endpoints, one request per endpoint and batch, and keeps
 * the counts and the outcome of the current upload for the upload jobs waiting on it. Results
 * the endpoint took are removed from the store; the others stay for the next upload.
 */
public final class UploadCoordinator {
    public final Object lock = new Object();
    public final Map<Long, UploadListener> listeners = new ConcurrentHashMap<>();
    public final Tracker tracker = new Tracker();
    public final UploadLog uploadLog = new UploadLog();
    public final JobFactory jobFactory = new JobFactory();
    public final TaskDataSource repository;
    public final int timeoutMillis;
    public int totalJobs;
    public int completedJobs;
    public int successfulJobs;
    public UploadJobData currentJob;
    public Result result;

    public UploadCoordinator(TaskDataSource repository, int timeoutMillis) {
        this.repository = repository;
        this.timeoutMillis = timeoutMillis;
    }

    public interface UploadListener {
        void onUploadSuccess(long taskId);

        void onUploadFailure(long taskId);
    }

    /** The coordinator whose upload is running, null between uploads. */
    public static final class Tracker {
        public volatile UploadCoordinator active;

        public void setActive(UploadCoordinator coordinator) {
            this.active = coordinator;
        }
    }

    /** Task ids whose results an endpoint has taken. */
    public static final class UploadLog {
        public final Set<Long> uploadedIds = Collections.synchronizedSet(new HashSet<>());

        public Set<Long> getUploadedIds() {
            return uploadedIds;
        }
    }

    /** Groups results by their data endpoint, keeping the order they come in. */
    public static final class JobFactory {
        public List<UploadJobData> create(List<JobResultBase> results) {
            Map<String, List<JobResultBase>> byEndpoint = new LinkedHashMap<>();
            for (JobResultBase result : results) {
                List<JobResultBase> group = byEndpoint.get(result.getDataEndpoint());
                if (group == null) {
                    group = new ArrayList<>();
                    byEndpoint.put(result.getDataEndpoint(), group);
                }
                group.add(result);
            }
            List<UploadJobData> jobs = new ArrayList<>();
            for (Map.Entry<String, List<JobResultBase>> entry : byEndpoint.entrySet()) {
                jobs.add(new UploadJobData(entry.getKey(), entry.getValue()));
            }
            return jobs;
        }
    }

    public final void removeListener(long taskId) {
        listeners.remove(taskId);
    }

    /**
     * Posts the job's results as a JSON array of report objects. A 2xx answer counts as success;
     * any other answer, or a failed connection, leaves the results stored.
     */
    public final void upload(ConnectionSnapshot connection, UploadJobData job, boolean encrypt) {
        Result outcome;
        if (encrypt) {
            // The payload key is one of the SDK's hidden values, which this build does not hold.
            outcome = new Result.EncryptionError(null, "Payload encryption key unavailable");
        } else {
            outcome = post(job);
        }
        completedJobs++;
        if (outcome instanceof Result.Success) {
            successfulJobs++;
            List<Long> taskIds = new ArrayList<>();
            for (JobResultBase result : job.getJobResults()) {
                if (!taskIds.contains(result.getTaskId())) {
                    taskIds.add(result.getTaskId());
                }
            }
            uploadLog.getUploadedIds().addAll(taskIds);
            repository.deleteTasks(taskIds);
        }
    }

    public final Result post(UploadJobData job) {
        HttpURLConnection connection = null;
        try {
            JSONArray reports = new JSONArray();
            for (JobResultBase result : job.getJobResults()) {
                reports.put(result.toJson());
            }
            byte[] body = reports.toString().getBytes(StandardCharsets.UTF_8);
            connection = (HttpURLConnection) new URL(job.getDataEndpoint()).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(timeoutMillis);
            connection.setReadTimeout(timeoutMillis);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            int code = connection.getResponseCode();
            if (code < 200 || code > 299) {
                return new Result.EndpointError(code);
            }
            try (InputStream in = connection.getInputStream()) {
                return new Result.Success(UtilityFunctions.readAll(in));
            }
        } catch (IOException | JSONException e) {
            return new Result.UnknownError(e, String.valueOf(e.getMessage()));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
