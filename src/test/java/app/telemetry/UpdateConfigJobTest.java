package app.telemetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;


import com.cyleren.sdk.framework.SdkState;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The UPDATE_CONFIG job run as a task's job against the SDK's loopback configuration lookup. */
@RunWith(RobolectricTestRunner.class)
public class UpdateConfigJobTest {
    private SdkLoopbackServer server;
    private Context context;
    private final ConfigurationContainer collector = SdkState.collector;

    @Before
    public void setUp() throws Exception {
        SdkStartTest.forgetLocalBroadcasts();
        context = RuntimeEnvironment.getApplication();
        server = new SdkLoopbackServer();
        QoSSettings.instance = null;
        server.pointAt(context);
    }

    @After
    public void tearDown() throws Exception {
        server.close();
        QoSSettings.instance = null;
        SdkState.collector = collector;
        SdkStartTest.forgetLocalBroadcasts();
    }

    @Test
    public void theJobLooksTheConfigurationUpUnderTheTasksKeyAndReportsItsRun() throws Exception {
        server.setConfiguration("{\"nat\":{\"exportFrequency\":\"60\"}}");
        InMemoryResults store = new InMemoryResults();
        BackgroundConfig config = new BackgroundConfig("", false, "", 10, 0, 0, 0L, 0L, false, false, false,
                0, false, false, false, false, false);
        TaskSettings settings = new TaskSettings(new OperatorSource(context), new ElapsedClock(), -1, store,
                new ConnectivityInfo(), config);
        settings.remoteConfig = new RemoteConfig("config-key-1");
        ScheduleData schedule = new ScheduleData(ScheduleConfig.ScheduleType.FIXED_WINDOW, 0L, 0L, 0L, 1,
                -1L, -1L, 0L, 0L, 0, false, false, false);
        List<BaseJob> jobs = new ArrayList<>();
        ExecutionContext task = new ExecutionContext(9L, "daily-config", "http://127.0.0.1/results", schedule,
                jobs, settings, false, new FlagProvider(), new ResultFactory());
        ConfigStore configStore = new ConfigStore(context);
        jobs.add(new UpdateConfigTask(configStore, new ElapsedClock(), task));
        long before = System.currentTimeMillis();

        ExecutorService executor = Executors.newSingleThreadExecutor();
        new TaskScheduler3(executor, new ElapsedClock(), true).schedule(task, true);
        executor.shutdown();
        assertTrue(executor.awaitTermination(20, TimeUnit.SECONDS));
        task.sendResults();

        assertEquals(JobState.FINISHED, task.getState());
        List<SdkLoopbackServer.Request> lookups = server.requests("/configuration");
        assertEquals(1, lookups.size());
        assertEquals("config-key-1", lookups.get(0).params.get("token"));
        // The lookup's answer is unsigned, so the stored configuration stays as it was.
        assertTrue(configStore.isEmpty());
        assertEquals(1, store.results.size());
        UpdateConfigResult result = (UpdateConfigResult) store.results.get(0);
        assertEquals(9L, result.taskId);
        assertEquals("daily-config", result.taskName);
        assertEquals("UPDATE_CONFIG", result.toJson().getString("job_type"));
        assertTrue(result.timeOfResult >= before && result.timeOfResult <= System.currentTimeMillis());
    }
}
