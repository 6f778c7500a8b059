package app.telemetry;

import static org.junit.Assert.assertEquals;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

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
        assertEquals(JobState.FINISHED, OneJobTask.run(OneJobTask.task(7L, "hourly",
                RuntimeEnvironment.getApplication(), new InMemoryResults(), OneJobTask.config(), job)));
        assertEquals(Collections.singletonList("REFLECTION null"), events);
    }
}
