package app.telemetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.net.ConnectException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The throughput sessions (download workers, upload threads) against the loopback servers. */
@RunWith(RobolectricTestRunner.class)
public class SpeedSessionTest {
    private LoopbackHttpServer server;
    private final ThreadTracker tracker = new ThreadTracker(new ConnectivityInfo());

    @Before
    public void start() throws Exception {
        server = new LoopbackHttpServer().downloads("/file").sink("/upload");
    }

    @After
    public void stop() {
        server.close();
    }

    private static ModemSignalConfig config(long durationMs) {
        ModemSignalConfig config = new ModemSignalConfig();
        config.durationMs = durationMs;
        return config;
    }

    private DownloadSession download(long byteLimit, String path) {
        Context context = RuntimeEnvironment.getApplication();
        DownloadSession session = new DownloadSession(context, context.getSystemService(TelephonyManager.class), null,
                byteLimit, 2000, config(10000), new ConnectivityInfo(), tracker, null, Thread::new);
        String host = server.url("").substring("http://".length());
        session.connector = new HttpConnectionFactory(new RequestSpec("http", host, path));
        session.startWorkers(Arrays.asList(new DownloadTask(session), new DownloadTask(session)), Thread::new);
        return session;
    }

    private static List<String> names(DownloadSessionBase session) {
        List<String> names = new ArrayList<>();
        synchronized (session.stats) {
            for (TraceEvent event : session.stats.events) names.add(event.name);
        }
        return names;
    }

    @Test
    public void downloadStopsAtTheByteLimitWithSamplesFromTheFirstByte() throws Exception {
        DownloadSession session = download(300_000, "/file_2000000");
        assertTrue(session.done.await(20, TimeUnit.SECONDS));
        assertTrue(session.thresholdReached.get());
        assertTrue(session.totalBytes >= 300_000);
        assertTrue(session.stats.connectTimeMs >= 0);
        assertFalse(session.stats.bytesSamples.isEmpty());
        assertEquals(session.stats.sampleIntervals.size(), session.stats.bytesSamples.size());
        List<String> names = names(session);
        assertTrue(names.toString(), names.contains("DATA_TRANSFER_STARTED"));
        assertTrue(names.contains("DOWNLOAD_THRESHOLD_REACHED"));
        assertTrue(names.contains("STAGE_FINISHED"));
    }

    @Test
    public void downloadEndsWithTheLastWorkerWhenTheBodyIsShorterThanTheLimit() throws Exception {
        DownloadSession session = download(10_000_000, "/file_50000");
        assertTrue(session.done.await(20, TimeUnit.SECONDS));
        assertFalse(session.thresholdReached.get());
        assertTrue(session.totalBytes > 0 && session.totalBytes < 100_000);
        assertEquals(2, names(session).stream().filter("THREAD_FINISHED"::equals).count());
    }

    @Test
    public void downloadThatCannotConnectEndsWithTheError() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        DownloadSession session = new DownloadSession(RuntimeEnvironment.getApplication(), null, null, 1000, 2000,
                config(10000), new ConnectivityInfo(), tracker, null, Thread::new);
        session.connector = new HttpConnectionFactory(new RequestSpec("http", "127.0.0.1:" + port, "/file_1000"));
        session.startWorkers(Arrays.asList(new DownloadTask(session)), Thread::new);
        assertTrue(session.done.await(20, TimeUnit.SECONDS));
        assertTrue(String.valueOf(session.error), session.error instanceof ConnectException);
        assertEquals(0, session.totalBytes);
    }

    @Test
    public void uploadPostsUntilTheByteLimitThenEndsAndFindsTheServer() throws Exception {
        String host = server.url("").substring("http://".length());
        UploadTest upload = new UploadTest(200_000, 2000, config(10000),
                new HttpConnectionFactory(new RequestSpec("http", host, "/upload")), 2, tracker, Thread::new);
        upload.startSession(DownloadSessionBase.SessionType.UPLOAD);
        assertTrue(upload.done.await(20, TimeUnit.SECONDS));
        assertTrue(upload.thresholdReached.get());
        assertTrue(upload.totalBytes >= 200_000);
        List<String> names = names(upload);
        assertTrue(names.toString(), names.contains("UPLOAD_THRESHOLD_REACHED"));
        // the sink and the host lookup run on their own threads
        for (int i = 0; i < 100 && (upload.stats.ip == null || server.received.get() == 0); i++) Thread.sleep(50);
        assertTrue(server.requests.contains("POST /upload"));
        assertEquals("127.0.0.1", upload.stats.ip);
    }

    @Test
    public void hostDetectionWithoutAHostReportsTheError() throws Exception {
        DownloadSession session = new DownloadSession(RuntimeEnvironment.getApplication(), null, null, 1000, 2000,
                config(10000), new ConnectivityInfo(), tracker, null, Thread::new);
        new HostDetector().detectHost("no-host-here", new IpHostListener(session));
        for (int i = 0; i < 100 && names(session).isEmpty(); i++) Thread.sleep(50);
        assertEquals(Arrays.asList("IP_HOST_ERROR"), names(session));
    }

    @Test
    public void thresholdsFollowTheNetworkGeneration() {
        ModemSignalConfig config = new ModemSignalConfig();
        config.twoGThreshold = 1;
        config.twoGPlusThreshold = 2;
        config.threeGThreshold = 3;
        config.threeGPlusThreshold = 4;
        config.fourGThreshold = 5;
        config.defaultThreshold = 9;
        assertEquals(1, config.getThresholdForType(TelephonyManager.NETWORK_TYPE_GPRS));
        assertEquals(2, config.getThresholdForType(TelephonyManager.NETWORK_TYPE_EDGE));
        assertEquals(3, config.getThresholdForType(TelephonyManager.NETWORK_TYPE_UMTS));
        assertEquals(4, config.getThresholdForType(TelephonyManager.NETWORK_TYPE_HSPAP));
        assertEquals(5, config.getThresholdForType(TelephonyManager.NETWORK_TYPE_LTE));
        assertEquals(9, config.getThresholdForType(TelephonyManager.NETWORK_TYPE_NR));
        assertEquals(9, config.getThresholdForType(TelephonyManager.NETWORK_TYPE_UNKNOWN));
    }
}
