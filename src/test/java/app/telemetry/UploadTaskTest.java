package app.telemetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UploadTaskTest {
    private UploadServer server;
    private final InMemoryResults store = new InMemoryResults();
    private final Callback callback = new Callback();
    private final ConsentChecker consent = new ConsentChecker(true);
    private UploadCoordinator coordinator;
    private int maxReportsPerUpload = 10;

    @Before
    public void start() throws Exception {
        server = new UploadServer();
        coordinator = new UploadCoordinator(store, 5000);
    }

    @After
    public void stop() {
        server.close();
    }

    @Test
    public void storedResultsArePostedAsReportJsonAndRemoved() throws Exception {
        store.insert(new SchedulerInfoResult(1L, 100L, "daily", "SCHEDULER_INFO", server.url(), 5000L, "TIME"));

        newUploadTask().execute(7L, "upload", server.url(), false);

        assertEquals(1, server.bodies.size());
        JSONObject report = new JSONArray(server.bodies.get(0)).getJSONObject(0);
        assertEquals(1L, report.getLong("id"));
        assertEquals(100L, report.getLong("task_id"));
        assertEquals("daily", report.getString("task_name"));
        assertEquals("SCHEDULER_INFO", report.getString("job_type"));
        assertEquals(server.url(), report.getString("data_endpoint"));
        assertEquals(5000L, report.getLong("time_of_result"));
        assertEquals("TIME", report.getString("JOB_RESULT_TRIGGER_TYPE"));
        assertTrue(store.results.isEmpty());
        assertEquals(Collections.singletonList("finished 7"), callback.events);
    }

    @Test
    public void failedUploadKeepsResultsAndTheNextRunSendsThemAgain() throws Exception {
        store.insert(new SchedulerInfoResult(1L, 100L, "daily", "SCHEDULER_INFO", server.url(), 5000L, "TIME"));
        server.statuses.add(500);

        newUploadTask().execute(7L, "upload", server.url(), false);
        assertEquals(1, store.results.size());
        assertEquals(Collections.singletonList("failed 7"), callback.events);

        newUploadTask().execute(8L, "upload", server.url(), false);
        assertEquals(2, server.bodies.size());
        assertEquals(server.bodies.get(0), server.bodies.get(1));
        assertTrue(store.results.isEmpty());
        assertEquals("finished 8", callback.events.get(1));
    }

    @Test
    public void resultsGoInBatchesOfMaxReportsPerUploadAndPerEndpoint() throws Exception {
        maxReportsPerUpload = 2;
        String other = server.url() + "?second";
        store.insert(new SchedulerInfoResult(1L, 100L, "daily", "SCHEDULER_INFO", server.url(), 1L, "TIME"));
        store.insert(new SchedulerInfoResult(2L, 101L, "daily", "SCHEDULER_INFO", server.url(), 2L, "TIME"));
        store.insert(new SchedulerInfoResult(3L, 102L, "daily", "SCHEDULER_INFO", other, 3L, "TIME"));
        store.insert(new SchedulerInfoResult(4L, 103L, "daily", "SCHEDULER_INFO", server.url(), 4L, "TIME"));

        newUploadTask().execute(7L, "upload", server.url(), false);

        // ids 100, 101 in one chunk; 102 (other endpoint) and 103 in the second chunk, one request each
        assertEquals(3, server.bodies.size());
        assertEquals(2, new JSONArray(server.bodies.get(0)).length());
        assertEquals(102L, new JSONArray(server.bodies.get(1)).getJSONObject(0).getLong("task_id"));
        assertEquals(103L, new JSONArray(server.bodies.get(2)).getJSONObject(0).getLong("task_id"));
        assertTrue(store.results.isEmpty());
    }

    @Test
    public void withoutConsentNothingIsSentAndTheJobFails() throws Exception {
        store.insert(new SchedulerInfoResult(1L, 100L, "daily", "SCHEDULER_INFO", server.url(), 5000L, "TIME"));
        consent.consent = false;

        newUploadTask().execute(7L, "upload", server.url(), false);

        assertTrue(server.bodies.isEmpty());
        assertEquals(1, store.results.size());
        assertEquals(Collections.singletonList("failed 7"), callback.events);
    }

    @Test
    public void withoutAnActiveNetworkNothingIsSentAndTheJobFails() throws Exception {
        store.insert(new SchedulerInfoResult(1L, 100L, "daily", "SCHEDULER_INFO", server.url(), 5000L, "TIME"));
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);

        newUploadTask().execute(7L, "upload", server.url(), false);

        assertTrue(server.bodies.isEmpty());
        assertEquals(Collections.singletonList("failed 7"), callback.events);
    }

    @Test
    public void nothingStoredCountsAsSuccess() throws Exception {
        newUploadTask().execute(7L, "upload", server.url(), false);

        assertTrue(server.bodies.isEmpty());
        assertEquals(Collections.singletonList("finished 7"), callback.events);
    }

    private UploadTask newUploadTask() {
        Context context = RuntimeEnvironment.getApplication();
        LowMemoryMonitor memory = new LowMemoryMonitor(context,
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE), new KeySet(), null);
        return new UploadTask(new DataSource(context), consent, coordinator, new AdaptiveSettings(),
                new ElapsedClock(), memory, store, new Connected(), new ArrayList<>(), TestType.SEND_RESULTS,
                callback);
    }

    private final class Callback implements ActionCallback {
        final List<String> events = new ArrayList<>();

        @Override
        public BackgroundConfig getConfig() {
            return new BackgroundConfig("", false, "", maxReportsPerUpload, 0, 0, 0L, 0L, false, false, false, 0,
                    false, false, false, false, false);
        }

        @Override
        public void onJobFinished(long taskId, String taskName, String jobType) {
            events.add("finished " + taskId);
        }

        @Override
        public void onJobFailed(long taskId, String taskName, String jobType) {
            events.add("failed " + taskId);
        }

        @Override
        public void onJobStopped(long taskId, String taskName, String jobType) {
            events.add("stopped " + taskId);
        }
    }

    static final class Connected implements ConnectivityProvider {
        @Override public void setAvailableListener(NetworkAvailableListener listener) { }
        @Override public void removeAvailableListener(NetworkAvailableListener listener) { }
        @Override public void setCapabilitiesListener(CapabilitiesListener listener) { }
        @Override public void removeCapabilitiesListener(CapabilitiesListener listener) { }
        @Override public ConnectionState getCellularState() { return ConnectionState.CONNECTED; }
        @Override public ConnectionState getWifiState() { return null; }
        @Override public boolean isConnected() { return true; }
        @Override public int getTransport() { return 0; }
        @Override public int getLinkType() { return 0; }
        @Override public Boolean getValidated() { return true; }
        @Override public Boolean getMetered() { return false; }
        @Override public boolean isRoaming() { return false; }
        @Override public String getInterfaceName() { return "lo"; }
        @Override public List<String> getDnsServers() { return new ArrayList<>(); }
        @Override public Integer getSignalStrength() { return null; }
    }
}
