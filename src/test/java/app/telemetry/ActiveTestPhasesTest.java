package app.telemetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.cyleren.sdk.framework.QosTestExecutor;
import com.cyleren.sdk.framework.ResultReporter;
import com.cyleren.sdk.framework.TestResult;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The active test phases against loopback servers, and the per-test monthly quota. */
@RunWith(RobolectricTestRunner.class)
public class ActiveTestPhasesTest {

    /** An export or stop run by an earlier test in this JVM leaves the SDK's stop flags set. */
    @Before
    public void clearStopFlags() {
        ResultReporter.cancelled.set(false);
        ResultReporter.stopRequested = false;
    }

    private static DynamicTest test(String server, String download, String upload, long monthlyQuota) {
        return new DynamicTest(new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList(),
                new ArrayList<>(), TestSizeProfile.MICRO_TEST, 5000, 5000, 0L, monthlyQuota, "t1",
                new JSONObject(), download, upload, "POST", server, 56, 3, 500, 0, 0, 0, 0, 0, 0, 0);
    }

    @Test
    public void serverResponseTimesEveryEcho() throws Exception {
        try (LoopbackUdpResponder responder = new LoopbackUdpResponder()) {
            String server = "127.0.0.1:" + responder.address().getPort();
            ConnectionInfo2 info = new QosTestExecutor().runConnectionTest(test(server, null, null, 0L), server);
            assertTrue(info.completed);
            assertEquals(3, info.packetsSent);
            assertEquals(3, info.packetsReceived);
            assertTrue(info.averageLatency >= 0);
        }
    }

    @Test
    public void serverResponseWithoutEchoTimesOut() throws Exception {
        try (DatagramSocket silent = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0))) {
            String server = "127.0.0.1:" + silent.getLocalPort();
            ConnectionInfo2 info = new QosTestExecutor().runConnectionTest(test(server, null, null, 0L), server);
            assertFalse(info.completed);
            assertEquals(0, info.packetsReceived);
            assertEquals(ErrorCode.TIMEOUT.getCode(), info.status);
        }
    }

    @Test
    public void throughputDownloadsAndUploadsTheTestSize() throws Exception {
        try (LoopbackHttpServer http = new LoopbackHttpServer().route("/dl", 200, null, 0, 100_000);
             UploadServer uploads = new UploadServer()) {
            String[] servers = {http.url("/dl"), uploads.url(), "127.0.0.1"};
            TestResult result = new QosTestExecutor().runQosTest(RuntimeEnvironment.getApplication(),
                    test("127.0.0.1", servers[0], servers[1], 0L), servers, new MeasurementResult(true));
            assertTrue(result.completed);
            assertTrue(result.downloadLog, result.downloadLog.startsWith("[100000,"));
            assertTrue(result.uploadLog, result.uploadLog.startsWith("[50000,"));
            assertEquals(50_000, uploads.bodies.get(0).length());
        }
    }

    @Test
    public void videoFetchStopsAtTheVideoSizeAndSendsTheUserAgent() throws Exception {
        try (LoopbackHttpServer http = new LoopbackHttpServer().route("/video", 200, null, 0, 300_000)) {
            // type 4 is a stream: fetched, not played (progressive types play on VideoTestPlayer)
            CellStateInput config = new CellStateInput(4, http.url("/video"), 10, 200_000L, 0, "v1",
                    new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>(),
                    "TestAgent/1", "", 0, new ArrayList<>(), 0, null, null);
            ThroughputSnapshot record = new QosTestExecutor().executeVideo(RuntimeEnvironment.getApplication(),
                    config, "", false);
            assertEquals(ErrorCode.COMPLETED.getCode(), record.testStatus);
            assertTrue(record.downloadBytes >= 200_000L && record.downloadBytes < 300_000L);
            assertEquals("TestAgent/1", http.lastHeaders.getFirst("User-Agent"));
        }
    }

    @Test
    public void monthlyQuotaAllowsOnlyWhatFits() {
        Context context = RuntimeEnvironment.getApplication();
        // One micro test is estimated at 164780 bytes on the wire.
        DynamicTest limited = test("127.0.0.1", null, null, 200_000L);
        assertTrue(TestSizeQuota.checkQuotaForTestType(context, limited, false));
        assertTrue(TestSizeQuota.checkQuotaForTestType(context, limited, true));
        assertFalse(TestSizeQuota.checkQuotaForTestType(context, limited, true));
        // A quota of 0 means no limit.
        assertTrue(TestSizeQuota.checkQuotaForTestType(context, test("127.0.0.1", null, null, 0L), true));
    }
}
