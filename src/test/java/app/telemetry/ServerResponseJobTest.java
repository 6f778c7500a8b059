package app.telemetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Executors;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The UDP server-response job run as a task's job against the loopback UDP responder. */
@RunWith(RobolectricTestRunner.class)
public class ServerResponseJobTest {
    private LoopbackUdpResponder responder;
    private final InMemoryResults store = new InMemoryResults();
    private final JobStateStore states = new JobStateStore();
    private Context context;

    @Before
    public void start() throws Exception {
        responder = new LoopbackUdpResponder();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void stop() throws Exception {
        responder.close();
    }

    private JobState run(ServerResponseConfig srConfig, ThroughputServerResponseTask job) throws Exception {
        BackgroundConfig config = OneJobTask.config();
        config.serverResponseConfig = srConfig;
        ExecutionContext task = OneJobTask.task(7L, "hourly", context, store, config, job);
        JobState state = OneJobTask.run(task);
        task.sendResults();
        return state;
    }

    /** The location session with a fix in central London. */
    private SessionController londonFix() {
        LocationSession session = new LocationSession(context, LocationManager.GPS_PROVIDER);
        session.resume();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(51.51);
        fix.setLongitude(-0.13);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        return session;
    }

    private ThroughputServerResponseTask job() {
        return new ThroughputServerResponseTask(context,
                new JobEnvironment(new ThreadTracker(new ConnectivityInfo()), Executors.defaultThreadFactory()),
                new ElapsedClock(), new JobDataSource(), new JobConfigProvider("client-1"),
                new NetworkInfoProvider(context), states, londonFix(), new JobResultMapper());
    }

    @Test
    public void theJobMeasuresTheNearestServersEchoesAndStoresItsResult() throws Exception {
        ServerResponseConfig srConfig = new ServerResponseConfig(Arrays.asList(
                new ServerResponseTestServer(40.71, -74.0, "far-server.invalid"),
                new ServerResponseTestServer(51.5, -0.12, "127.0.0.1")),
                "default-host.invalid", responder.address().getPort(), 10, 64, 5L, 5000L);

        assertEquals(JobState.FINISHED, run(srConfig, job()));

        assertEquals(10, responder.packetsTaken.get());
        assertEquals(1, store.results.size());
        ServerResponseResult result = (ServerResponseResult) store.results.get(0);
        assertEquals(ErrorCode.COMPLETED.getCode(), result.status);
        assertEquals(10, result.packetsSent);
        assertEquals(10, result.packetsReceived);
        assertEquals(0.0, result.packetLoss, 0.0);
        assertEquals(0, result.duplicatePackets);
        assertTrue(result.minLatency >= 0.0 && result.minLatency <= result.medianLatency
                && result.medianLatency <= result.maxLatency);
        assertEquals("127.0.0.1,127.0.0.1", result.hosts);
        JSONObject json = result.toJson();
        assertEquals(7L, json.getLong("task_id"));
        assertEquals("THROUGHPUT_SERVER_RESPONSE", json.getString("job_type"));
        assertEquals("client-1", json.getString("CLIENT_METADATA"));
        assertEquals(Arrays.asList("THROUGHPUT_SERVER_RESPONSE:START", "THROUGHPUT_SERVER_RESPONSE:STOP"),
                states.snapshot());
    }

    @Test
    public void anUnresolvableHostIsADnsErrorAndASilentServerATimeout() throws Exception {
        // no servers: the default host is used
        ServerResponseConfig unresolvable = new ServerResponseConfig(null, "no-such-host.invalid",
                responder.address().getPort(), 5, 64, 5L, 2000L);
        ThroughputServerResponseTask dnsJob = job();
        run(unresolvable, dnsJob);
        assertEquals(ErrorCode.DNS_ERROR.getCode(), ((ServerResponseResult) store.results.get(0)).status);

        int silentPort = responder.address().getPort();
        responder.close();
        store.results.clear();
        ServerResponseConfig silent = new ServerResponseConfig(Collections.emptyList(), "127.0.0.1", silentPort,
                5, 64, 5L, 500L);
        run(silent, job());
        ServerResponseResult result = (ServerResponseResult) store.results.get(0);
        assertEquals(ErrorCode.TIMEOUT.getCode(), result.status);
        assertEquals(-1, result.packetsReceived);
    }

    @Test
    public void latencyJitterLossAndDuplicatesFollowTheSendAndArrivalTimes() {
        UdpLatencyTest tester = new UdpLatencyTest();
        // four packets sent 1 ms apart from t=1000 us; the third is lost, the fourth came twice
        tester.setSendTimes(new long[]{1000L, 2000L, 3000L, 4000L});
        tester.setSendEnd(5000L);
        long[] arrivals = {3000L, 7000L, 0L, 7000L};
        int[] copies = {1, 1, 0, 2};
        ServerResponseMeasurement m = new ServerResponseMeasurement(4, 64, 1L, "127.0.0.1", 2);
        tester.computeResults(new ServerResponseConfig(), arrivals, new long[]{1000L}, copies, m);

        assertEquals(4, m.packetsSent);
        assertEquals(3, m.packetsReceived);
        assertEquals(25.0, m.packetLoss, 1e-9);
        assertEquals(1, m.duplicatePackets);
        // latencies 2, 5 and 3 ms
        assertEquals(2.0, m.minLatency, 1e-9);
        assertEquals(5.0, m.maxLatency, 1e-9);
        assertEquals(3.0, m.medianLatency, 1e-9);
        assertEquals(10.0 / 3.0, m.averageLatency, 1e-9);
        assertEquals(2.5, m.jitter, 1e-9);
        assertEquals(4L, m.sendDuration);
        assertEquals(6L, m.receiveDuration);
        assertTrue(m.succeeded);
    }
}
