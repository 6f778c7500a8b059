package app.telemetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JobSchedulerDispatcherTest {
    private static final int JOB_ID = 1122115566;
    private JobScheduler jobScheduler;
    private JobSchedulerDispatcher dispatcher;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        jobScheduler = context.getSystemService(JobScheduler.class);
        dispatcher = new JobSchedulerDispatcher(context, new ConnectivityInfo(), jobScheduler,
                new TaskBundleConverter(), new AdaptiveSettings());
    }

    private static ExecutionContext task(long scheduleExecutionTime) {
        ScheduleData schedule = new ScheduleData(ScheduleConfig.ScheduleType.FIXED_WINDOW, 1000L, 5000L, 60000L, 3,
                -1L, -1L, scheduleExecutionTime, 0L, 1, false, false, true);
        return new ExecutionContext(42L, "daily", "http://127.0.0.1/upload", schedule);
    }

    @Test
    public void aTaskAheadIsWokenAtItsTimeWithItsScheduleInTheExtras() {
        long start = System.currentTimeMillis() + 10_000L;
        dispatcher.onUpdated(task(start), false);

        JobInfo job = jobScheduler.getPendingJob(JOB_ID);
        long latency = job.getMinLatencyMillis();
        assertTrue(latency > 9_000L && latency <= 10_000L);
        assertEquals(latency + 3_000L, job.getMaxExecutionDelayMillis());
        assertFalse(job.isPersisted());

        PipelineTask carried = new TaskBundleConverter().convertBack(job.getTransientExtras());
        assertEquals(42L, carried.pipelineId);
        assertEquals("daily", carried.taskName);
        assertEquals(5000L, carried.scheduleData.initialDelayInMillis);
        assertEquals(60000L, carried.scheduleData.repeatPeriodInMillis);
        assertEquals(3, carried.scheduleData.repeatCount);
        assertEquals(start, carried.scheduleData.scheduleExecutionTime);
        assertEquals(1, carried.scheduleData.currentExecutionCount);
    }

    @Test
    public void aTaskAlreadyDueRunsWithinThreeSecondsAndOneJobStaysPending() {
        dispatcher.onUpdated(task(System.currentTimeMillis() + 60_000L), false);
        dispatcher.onUpdated(task(System.currentTimeMillis() - 5_000L), false);

        assertEquals(1, jobScheduler.getAllPendingJobs().size());
        JobInfo job = jobScheduler.getPendingJob(JOB_ID);
        assertEquals(0L, job.getMinLatencyMillis());
        assertEquals(3_000L, job.getMaxExecutionDelayMillis());
    }

    @Test
    public void stoppingTheTaskCancelsItsJob() {
        dispatcher.onUpdated(task(System.currentTimeMillis() + 10_000L), false);
        dispatcher.onStopped(task(0L));

        assertNull(jobScheduler.getPendingJob(JOB_ID));
    }

    @Test
    public void extrasWithoutAScheduleGiveTheDefaultSchedule() {
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putLong("com.cyleren.sdk.data.receiver.SDK_INTENT_EXTRA_PIPELINE_ID", 7L);

        PipelineTask task = new TaskBundleConverter().convertBack(bundle);

        assertEquals("", task.taskName);
        assertEquals(ScheduleData.DEFAULT_SCHEDULE, task.scheduleData);
    }
}
