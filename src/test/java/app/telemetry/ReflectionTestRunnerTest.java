package app.telemetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The REFLECTION job run by a task: it finishes, then tells its event sink its mode. */
@RunWith(RobolectricTestRunner.class)
public class ReflectionTestRunnerTest {
    @Test
    public void theJobFinishesItsTaskAndThenReportsItsMode() throws Exception {
        List<String> events = new CopyOnWriteArrayList<>();
        ReflectionTestRunner job = new ReflectionTestRunner(null);
        job.eventSink = new EventSink() {
            public void sendKeyValue(String key, String value) { events.add(key + "=" + value); }
            public void sendMessage(String message) { events.add(message); }
            public void sendRaw(String message) { events.add(message); }
            public void sendRawWithPayload(String message, JobResultBase payload) { events.add(message); }
            public void sendWithPayload(String message, JobResultBase payload) { events.add(message + " " + payload); }
        };
        ScheduleData schedule = new ScheduleData(ScheduleConfig.ScheduleType.FIXED_WINDOW, 0L, 0L, 0L, 1,
                -1L, -1L, 0L, 0L, 0, false, false, false);
        TaskSettings settings = new TaskSettings(new OperatorSource(RuntimeEnvironment.getApplication()), new ElapsedClock(), -1,
                new InMemoryResults(), new ConnectivityInfo(), new BackgroundConfig("", false, "", 10, 0, 0, 60_000L, 0L,
                false, false, false, 0, false, false, false, false, false));
        ExecutionContext task = new ExecutionContext(7L, "hourly", "http://127.0.0.1/results", schedule,
                Collections.singletonList(job), settings, false, new FlagProvider(), new ResultFactory());
        ExecutorService executor = Executors.newSingleThreadExecutor();
        new TaskScheduler3(executor, new ElapsedClock(), true).schedule(task, true);
        executor.shutdown();
        assertTrue(executor.awaitTermination(20, TimeUnit.SECONDS));

        assertEquals(JobState.FINISHED, task.getState());
        assertEquals(Collections.singletonList("REFLECTION null"), events);
    }
}
