package app.telemetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowTrafficStats;

import com.cyleren.sdk.framework.ThroughputMonitor;

/** The download throughput job run as a task's job against a loopback download source. */
@RunWith(RobolectricTestRunner.class)
public class ThroughputDownloadJobTest {
    private LoopbackHttpServer server;
    private final InMemoryResults store = new InMemoryResults();
    private final JobStateStore states = new JobStateStore();
    private Context context;

    @Before
    public void start() throws Exception {
        server = new LoopbackHttpServer().downloads("/dl");
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void stop() {
        server.close();
    }

    private JobState run(ThroughputDownloadTestConfig... items) throws Exception {
        BackgroundConfig config = OneJobTask.config();
        config.throughputTestConfig = new ThroughputTestConfig(new ArrayList<>(Arrays.asList(items)), new ArrayList<>());
        ThroughputDownloadJob job = new ThroughputDownloadJob(context,
                new JobEnvironment(new ThreadTracker(new ConnectivityInfo()), Executors.defaultThreadFactory()),
                new ElapsedClock(), new JobDataSource(), new JobConfigProvider("client-1"),
                new NetworkInfoProvider(context), states, new JobResultMapper());
        ExecutionContext task = OneJobTask.task(7L, "hourly", context, store, config, job);
        JobState state = OneJobTask.run(task);
        task.sendResults();
        return state;
    }

    @Test
    public void theJobDownloadsTheDrawnSizeAndStoresItsResult() throws Exception {
        String url = server.url("/dl");
        assertEquals(JobState.FINISHED, run(new ThroughputDownloadTestConfig(url, 25000L, 0L, TestSizeProfile.SMALL_TEST, 0),
                new ThroughputDownloadTestConfig(url, 25000L, 0L, TestSizeProfile.MICRO_TEST, 100)));

        assertEquals(Collections.singletonList("GET /dl_100000"), server.requests);
        assertEquals(1, store.results.size());
        ThroughputDownloadResult2 result = (ThroughputDownloadResult2) store.results.get(0);
        assertEquals(ErrorCode.COMPLETED.getCode(), result.testStatus);
        assertEquals(100_000L, result.testSize);
        assertTrue(result.downloadSpeed > 0 && result.downloadSpeedTestBytesOnly > 0);
        assertTrue(result.ttfa >= 0 && result.ttfb >= result.ttfa && result.dnsLookupTime >= 0);
        String host = url.substring("http://".length(), url.length() - "/dl".length());
        assertEquals("[" + host + ",127.0.0.1]", result.testServer);
        assertTrue(result.cumulativeBytes, result.cumulativeBytes.endsWith(",100000]") || result.cumulativeBytes.equals("[100000]"));
        JSONObject json = result.toJson();
        assertEquals(7L, json.getLong("task_id"));
        assertEquals("THROUGHPUT_DOWNLOAD", json.getString("job_type"));
        assertEquals("client-1", json.getString("CLIENT_METADATA"));
        assertEquals(Arrays.asList("THROUGHPUT_DOWNLOAD:START", "THROUGHPUT_DOWNLOAD:STOP"), states.snapshot());
    }

    @Test
    public void withNoItemDrawnTheJobStoresAnErrorResult() throws Exception {
        run(new ThroughputDownloadTestConfig(server.url("/dl"), 25000L, 0L, TestSizeProfile.MICRO_TEST, 0));

        assertTrue(server.requests.isEmpty());
        ThroughputDownloadResult2 result = (ThroughputDownloadResult2) store.results.get(0);
        assertEquals(-1, result.testStatus);
        assertEquals(0.0, result.downloadSpeed, 0.0);
        assertNull(result.times);
        assertEquals(Collections.singletonList("THROUGHPUT_DOWNLOAD:ERROR"), states.snapshot());
    }

    private TestMetrics download(String url, int size) {
        TestMetrics m = new TestMetrics(ErrorCode.ERROR.getCode(), size, 1);
        NetworkHelper.runDownload(0, -1L, size, url, "h", m, new ThreadTracker(new ConnectivityInfo()),
                Executors.defaultThreadFactory());
        return m;
    }

    @Test
    public void anUnknownHostAMissingFileAndASilentServerEndWithTheirCodes() {
        server.route("/missing", 404, null, 0, 10).route("/silent", 200, null, 1500, 10);

        assertEquals(ErrorCode.DNS_ERROR.getCode(), download("http://no-such-host.invalid/dl_10", 10).tpStatus);
        assertEquals(ErrorCode.ERROR.getCode(), download(server.url("/missing"), 10).tpStatus);
        // HttpConnectionFactory's reads give up after 1 s without data
        TestMetrics silent = download(server.url("/silent"), 10);
        assertEquals(ErrorCode.TIMEOUT.getCode(), silent.tpStatus);
        assertEquals(-1, silent.ttfb);
    }

    @Test
    public void theMonitorReportsKilobitsPerSecondOnlyFromAReadableCounter() {
        List<Double> speeds = new CopyOnWriteArrayList<>();
        ShadowTrafficStats.setMobileRxBytes(1_000);
        ThroughputMonitor monitor = new ThroughputMonitor(true, 0, 0, speeds::add);
        monitor.start();
        // 250 kB in 0.5 s
        ShadowTrafficStats.setMobileRxBytes(251_000);
        ShadowSystemClock.advanceBy(Duration.ofMillis(500));
        shadowOf(monitor.thread.getLooper()).idle();
        monitor.stop();
        assertEquals(Collections.singletonList(4000.0), speeds);

        // a counter at 0 when the monitor starts counts as unreadable
        ShadowTrafficStats.setMobileRxBytes(0);
        ThroughputMonitor unreadable = new ThroughputMonitor(true, 0, 0, speeds::add);
        unreadable.start();
        ShadowTrafficStats.setMobileRxBytes(250_000);
        ShadowSystemClock.advanceBy(Duration.ofMillis(500));
        shadowOf(unreadable.thread.getLooper()).idle();
        unreadable.stop();
        assertEquals(1, speeds.size());
    }
}
