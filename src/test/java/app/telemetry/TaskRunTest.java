package app.telemetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TaskRunTest {
    private UploadServer server;
    private final InMemoryResults store = new InMemoryResults();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private TaskScheduler3 scheduler;
    private Context context;

    @Before
    public void start() throws Exception {
        server = new UploadServer();
        context = RuntimeEnvironment.getApplication();
        scheduler = new TaskScheduler3(executor, new ElapsedClock(), true);
    }

    @After
    public void stop() {
        executor.shutdownNow();
        server.close();
    }

    private ExecutionContext task(String name, long at, List<BaseJob> jobs) {
        ScheduleData schedule = new ScheduleData(ScheduleConfig.ScheduleType.FIXED_WINDOW, 0L, 0L, 0L, 1,
                -1L, -1L, at, 0L, 0, false, false, false);
        TaskSettings settings = new TaskSettings(new OperatorSource(context), new ElapsedClock(), -1, store,
                new ConnectivityInfo(), new BackgroundConfig("", false, "", 10, 0, 0, 0L, 0L, false, false, false,
                        0, false, false, false, false, false));
        return new ExecutionContext(99L, name, server.url(), schedule, jobs, settings, false, new FlagProvider(),
                new ResultFactory());
    }

    private UploadTask uploadJob() {
        LowMemoryMonitor memory = new LowMemoryMonitor(context,
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE), new KeySet(), null);
        return new UploadTask(new DataSource(context), new ConsentChecker(true),
                new UploadCoordinator(store, 5000), new AdaptiveSettings(), new ElapsedClock(), memory, store,
                new UploadTaskTest.Connected(), new ArrayList<>(), TestType.SEND_RESULTS, null);
    }

    private void awaitRuns() throws InterruptedException {
        executor.shutdown();
        assertTrue(executor.awaitTermination(10, TimeUnit.SECONDS));
    }

    @Test
    public void aTaskRunsAtItsTimeAndItsUploadJobSendsTheStoredReport() throws Exception {
        store.insert(new SchedulerInfoResult(1L, 55L, "hourly", "SCHEDULER_INFO", server.url(), 5000L, "TIME"));
        long at = System.currentTimeMillis() + 300L;
        ExecutionContext task = task("hourly", at, Collections.singletonList(uploadJob()));

        scheduler.schedule(task, false);
        assertTrue(server.bodies.isEmpty());
        awaitRuns();

        assertTrue(System.currentTimeMillis() >= at);
        assertEquals(1, server.bodies.size());
        JSONObject report = new JSONArray(server.bodies.get(0)).getJSONObject(0);
        assertEquals(55L, report.getLong("task_id"));
        assertEquals("TIME", report.getString("JOB_RESULT_TRIGGER_TYPE"));
        assertEquals(JobState.FINISHED, task.getState());
        assertTrue(store.results.isEmpty());
    }

    @Test
    public void theUploadJobFirstHandsTheRunsGatheredResultsToTheStore() throws Exception {
        // a job of this run that puts its result in before the upload job comes up
        BaseJob measuring = new BaseJob(null) {
            @Override
            public String getTypeName() {
                return "SCHEDULER_INFO";
            }

            @Override
            public void execute(long taskId, String taskName, String dataEndpoint, boolean manual) {
                result.add(new SchedulerInfoResult(2L, taskId, taskName, getTypeName(), dataEndpoint, 6000L, "LOCATION"));
                finish(taskId, taskName);
            }
        };
        ExecutionContext task = task("hourly", 0L, java.util.Arrays.asList(measuring, uploadJob()));

        scheduler.schedule(task, false);
        awaitRuns();

        assertEquals(1, server.bodies.size());
        JSONObject report = new JSONArray(server.bodies.get(0)).getJSONObject(0);
        assertEquals(99L, report.getLong("task_id"));
        assertEquals("LOCATION", report.getString("JOB_RESULT_TRIGGER_TYPE"));
        assertEquals(JobState.FINISHED, task.getState());
    }

    @Test
    public void aTaskWithoutJobsFailsAndAFailedUploadEndsTheTaskInError() throws Exception {
        ExecutionContext empty = task("empty", 0L, Collections.emptyList());
        store.insert(new SchedulerInfoResult(1L, 55L, "hourly", "SCHEDULER_INFO", server.url(), 5000L, "TIME"));
        server.statuses.add(503);
        ExecutionContext failing = task("hourly", 0L, Collections.singletonList(uploadJob()));

        scheduler.schedule(empty, true);
        scheduler.schedule(failing, true);
        awaitRuns();

        assertEquals(JobState.ERROR, empty.getState());
        assertEquals(JobState.ERROR, failing.getState());
        assertEquals(1, store.results.size());
    }
}
