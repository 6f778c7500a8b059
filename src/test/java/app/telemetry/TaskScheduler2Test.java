package app.telemetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TaskScheduler2Test {
    private static final long HOUR = 3_600_000L;
    private final InMemoryResults store = new InMemoryResults();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final ElapsedClock clock = new ElapsedClock();
    private final DelayChecker tasks = new DelayChecker();
    private final ExclusionFilter exclusions = new ExclusionFilter();
    private UploadServer server;
    private Context context;
    private JobScheduler jobScheduler;
    private TaskScheduler2 scheduler;
    private ServiceLocator locator;
    private TriggerManager triggerManager;

    @Before
    public void start() throws Exception {
        server = new UploadServer();
        context = RuntimeEnvironment.getApplication();
        jobScheduler = context.getSystemService(JobScheduler.class);
        ScheduleStrategySelector strategies = new ScheduleStrategySelector(new OffsetProcessor(clock),
                new TimelineAligner(clock), new EventBasedStrategy(clock));
        ForegroundState foreground = new ForegroundState();
        ConsentChecker consent = new ConsentChecker(true);
        ConnectivityProvider connected = new UploadTaskTest.Connected();
        locator = new ServiceLocator(context);
        locator.settings = new SdkConfig(context, "key", "1", "1");
        locator.policy = new TriggerPolicy(tasks);
        triggerManager = new TriggerManager(locator);
        TriggerChecker triggers = new TriggerChecker(locator.cellRegistry);
        JobDecider decider = new JobDecider(triggers, tasks, exclusions, clock, new DedupFilter(), consent, strategies,
                foreground, new TriggerGate(true), new ResultRecorder(), new DataLimiter(new DataUsageTracker()),
                connected);
        TaskDispatcher dispatcher = new TaskDispatcher(new TaskScheduler3(executor, clock, true),
                new JobSchedulerDispatcher(context, new ConnectivityInfo(), jobScheduler, new TaskBundleConverter(),
                        new AdaptiveSettings()));
        scheduler = new TaskScheduler2(context, connected, dispatcher, tasks, exclusions,
                new StateHolder(foreground), decider, triggers, triggerManager, locator.eventBus,
                new CallbackProvider(), new TaskPreparer(strategies), clock, consent, strategies, foreground,
                new TaskEventSink(), new AdaptiveSettings());
    }

    @After
    public void stop() {
        SdkHolder.serviceLocator = null;
        executor.shutdownNow();
        server.close();
    }

    private ExecutionContext task(long id, ScheduleData schedule, List<BaseJob> jobs, List<ScanType> waitsFor) {
        TaskSettings settings = new TaskSettings(new OperatorSource(context), clock, -1, store, new ConnectivityInfo(),
                new BackgroundConfig("", false, "", 10, 0, 0, 0L, 0L, false, false, false, 0, false, false, false,
                        false, false));
        return new ExecutionContext(id, "hourly", server.url(), schedule, jobs, settings, false, new FlagProvider(),
                new ResultFactory(), waitsFor);
    }

    private static ScheduleData hourly(long executionTime) {
        return new ScheduleData(ScheduleConfig.ScheduleType.FIXED_WINDOW, System.currentTimeMillis(), 0L, HOUR, -1,
                -1L, -1L, executionTime, 0L, 0, false, false, false);
    }

    /** A job of the run that measures: its result joins the run's results. */
    private static BaseJob measuring() {
        return new BaseJob(null) {
            @Override
            public String getTypeName() {
                return "SCHEDULER_INFO";
            }

            @Override
            public void execute(long taskId, String taskName, String dataEndpoint, boolean manual) {
                result.add(new SchedulerInfoResult(3L, taskId, taskName, getTypeName(), dataEndpoint, 7000L, "TIME"));
                finish(taskId, taskName);
            }
        };
    }

    private UploadTask upload() {
        LowMemoryMonitor memory = new LowMemoryMonitor(context,
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE), new KeySet(), null);
        return new UploadTask(new DataSource(context), new ConsentChecker(true), new UploadCoordinator(store, 5000),
                new AdaptiveSettings(), clock, memory, store, new UploadTaskTest.Connected(), new ArrayList<>(),
                TestType.SEND_RESULTS, null);
    }

    private void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000L;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20L);
        }
        assertTrue(done.getAsBoolean());
    }

    private List<ExecutionContext> queued() {
        return tasks.getQueued();
    }

    @Test
    public void aDueTaskRunsItsJobsUploadsItsReportAndIsQueuedForItsNextWindow() throws Exception {
        ExecutionContext task = task(11L, hourly(System.currentTimeMillis() - 1000L),
                Arrays.asList(measuring(), upload()), Collections.emptyList());

        scheduler.runTask(task, false, ScanTrigger.SCHEDULE_PRECONFIGURED_TASK_TRIGGER);
        await(() -> !server.bodies.isEmpty() && jobScheduler.getPendingJob(1122115566) != null);

        JSONObject report = new JSONArray(server.bodies.get(0)).getJSONObject(0);
        assertEquals(11L, report.getLong("task_id"));
        assertEquals("SCHEDULER_INFO", report.getString("job_type"));
        assertEquals("TIME", report.getString("JOB_RESULT_TRIGGER_TYPE"));
        assertTrue(store.results.isEmpty());
        // the next run is the next hourly window, queued with the wake-up job at its time
        ExecutionContext next = queued().get(0);
        long inAnHour = System.currentTimeMillis() + HOUR;
        assertTrue(next.getSchedule().scheduleExecutionTime > inAnHour - 5_000L
                && next.getSchedule().scheduleExecutionTime <= inAnHour);
        assertEquals(1, next.getSchedule().currentExecutionCount);
        JobInfo wakeUp = jobScheduler.getPendingJob(1122115566);
        assertTrue(wakeUp.getMinLatencyMillis() > HOUR - 5_000L);
        assertEquals(1, server.bodies.size());
    }

    @Test
    public void aFailedRunIsKeptAndTheRescheduleRunsItAgainSendingTheKeptResults() throws Exception {
        server.statuses.add(503);
        ExecutionContext task = task(12L, hourly(System.currentTimeMillis() - 1000L),
                Arrays.asList(measuring(), upload()), Collections.emptyList());

        scheduler.runTask(task, false, ScanTrigger.SCHEDULE_PRECONFIGURED_TASK_TRIGGER);
        await(() -> tasks.getAll().stream().anyMatch(t -> t.getId() == 12L && t.getState() == JobState.ERROR));
        assertEquals(1, server.bodies.size());
        assertEquals(1, store.results.size());
        assertEquals(1, tasks.countSimilar(task));
        assertTrue(queued().isEmpty());

        // the alarm pipeline's reschedule puts stuck tasks back in the queue and runs them
        scheduler.rescheduleStaleTasks(true);
        scheduler.executeSortedTasks(ScanTrigger.SCHEDULE_PRECONFIGURED_TASK_TRIGGER);
        await(() -> server.bodies.size() == 2 && store.results.isEmpty());
        assertEquals(12L, new JSONArray(server.bodies.get(1)).getJSONObject(0).getLong("task_id"));
    }

    @Test
    public void aTaskWaitingForItsTriggerRunsWhenItsSourceReportsItAndItsConditionHolds() throws Exception {
        SdkHolder.serviceLocator = locator;
        BatteryLevelReceiver receiver = new BatteryLevelReceiver();
        context.registerReceiver(receiver, receiver.getIntentFilter());
        TriggerManager.Companion.registerTriggers(triggerManager,
                Collections.singletonList(new BatteryCondition(CheckOutcome.LOW, locator.batteryTrigger())));
        store.insert(new SchedulerInfoResult(1L, 55L, "hourly", "SCHEDULER_INFO", server.url(), 5000L, "BATTERY"));
        ExecutionContext task = task(13L, hourly(System.currentTimeMillis() - 1000L),
                Collections.singletonList(upload()), Collections.singletonList(ScanType.BATTERY_LOW));
        battery(80);

        scheduler.runTask(task, false, ScanTrigger.SCHEDULE_PRECONFIGURED_TASK_TRIGGER);
        assertEquals(1, tasks.getPending().size());

        // another source's event, or the battery's while its level is fine, does not start it
        DeviceShutdownTrigger shutdown = new DeviceShutdownTrigger();
        shutdown.setListener(locator.eventBus);
        shutdown.notifyTriggered();
        context.sendBroadcast(new Intent(Intent.ACTION_BATTERY_OKAY));
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(300L);
        assertTrue(server.bodies.isEmpty());

        battery(10);
        context.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> !server.bodies.isEmpty());
        assertEquals(55L, new JSONArray(server.bodies.get(0)).getJSONObject(0).getLong("task_id"));
    }

    private void battery(int percent) {
        Intent changed = new Intent(Intent.ACTION_BATTERY_CHANGED);
        changed.putExtra("level", percent);
        changed.putExtra("scale", 100);
        context.sendStickyBroadcast(changed);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aStoppedTaskDoesNotRunAndAnAlarmAsksTheSdkServiceToReschedule() throws Exception {
        SdkHolder.serviceLocator = locator;
        locator.taskScheduler = scheduler;
        store.insert(new SchedulerInfoResult(1L, 55L, "hourly", "SCHEDULER_INFO", server.url(), 5000L, "TIME"));
        ExecutionContext task = task(21L, hourly(System.currentTimeMillis() + 1500L),
                Collections.singletonList(upload()), Collections.emptyList());
        scheduler.runTask(task, false, ScanTrigger.SCHEDULE_PRECONFIGURED_TASK_TRIGGER);
        assertEquals(1, queued().size());

        new StopTaskCommand(locator, 21L).run();
        Thread.sleep(2500L);
        assertTrue(server.bodies.isEmpty());
        assertEquals(JobState.STOPPED, tasks.getAll().get(0).getState());

        new AlarmPipelineReceiver().handleIntent(context, new Intent("com.cyleren.sdk.data.receiver.ALARM_PIPELINE"));
        JobInfo job = jobScheduler.getPendingJob(com.cyleren.sdk.data.task.ExecutingJobService.JOB_ID);
        assertEquals(TaskCommand.Type.RESCHEDULE_TASKS, BundleExtras.getCommand(job.getTransientExtras()));
        assertEquals(context, locator.application);
    }

    private ExecutionContext stored(long id, String name, ScheduleData schedule, List<StateMatcher> dependencies,
                                    String afterId, String beforeId) {
        return new ExecutionContext(id, name, server.url(), schedule, Collections.emptyList(), null, false,
                new FlagProvider(), new ResultFactory(), Collections.emptyList(), false, false, false,
                new TaskDataLimit(0L, 0L, DataUsageTracker.USAGE_ANY), Collections.emptyList(), dependencies,
                afterId, beforeId);
    }

    @Test
    public void retriesFollowTheRepeatCountAndDependencyOrder() {
        ScheduleData three = new ScheduleData(ScheduleConfig.ScheduleType.FIXED_WINDOW, 0L, 0L, HOUR, 3, -1L, -1L,
                0L, 0L, 0, false, false, false);
        List<StateMatcher> none = Collections.emptyList();
        ExecutionContext task = stored(14L, "hourly", three, none, null, "");
        task.setState(JobState.FINISHED);
        tasks.add(task);
        tasks.add(stored(15L, "hourly", three, none, null, ""));
        tasks.add(stored(16L, "other", three, none, null, ""));
        assertTrue(scheduler.shouldRetry(2, task));
        tasks.add(stored(17L, "hourly", three, none, null, ""));
        // three stored runs of the name reach the repeat count; -1 and an unscheduled task never retry
        assertFalse(scheduler.shouldRetry(3, task));
        assertFalse(scheduler.shouldRetry(-1, task));
        task.setState(JobState.UNSCHEDULED);
        assertFalse(scheduler.shouldRetry(0, task));

        // the after id found before the before id: not blocked; reversed, missing or unset: blocked
        BatteryStateTrigger battery = new BatteryStateTrigger(context);
        List<StateMatcher> dependencies = Arrays.asList(
                new AppForegroundTrigger(new StateHolder(new ForegroundState())),
                new BatteryCondition(CheckOutcome.LOW, battery));
        assertFalse(scheduler.isBlockedByDependency(
                stored(18L, "ordered", three, dependencies, "APP_FOREGROUND", "BATTERY_LOW")));
        assertTrue(scheduler.isBlockedByDependency(
                stored(18L, "ordered", three, dependencies, "BATTERY_LOW", "APP_FOREGROUND")));
        assertTrue(scheduler.isBlockedByDependency(
                stored(18L, "ordered", three, dependencies, "APP_FOREGROUND", "WIFI_SCAN")));
        assertTrue(scheduler.isBlockedByDependency(stored(18L, "ordered", three, dependencies, null, "BATTERY_LOW")));
    }
}
