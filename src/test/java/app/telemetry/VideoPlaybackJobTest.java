package app.telemetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The video job run as a task's job: it plays an HLS stream (a playlist of ADTS audio segments)
 * served on loopback, measures it and stores its result; and its error paths and timeouts.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlaybackJobTest {
    private final InMemoryResults store = new InMemoryResults();
    private final JobStateStore states = new JobStateStore();
    private Application context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
    }

    /** A segment of ADTS frames (AAC LC, 44.1 kHz, stereo), each 1024 samples with a 200-byte body. */
    private static byte[] adtsSegment(int frames) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int length = 7 + 200;
        for (int i = 0; i < frames; i++) {
            out.write(0xFF);
            out.write(0xF1);
            out.write(0x50);
            out.write(0x80 | ((length >> 11) & 0x3));
            out.write((length >> 3) & 0xFF);
            out.write(((length & 0x7) << 5) | 0x1F);
            out.write(0xFC);
            out.write(new byte[200], 0, 200);
        }
        return out.toByteArray();
    }

    private static void serve(LoopbackHttpServer server, String path, byte[] body) {
        server.server.createContext(path, exchange -> {
            server.requests.add(exchange.getRequestMethod() + " " + path);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    private static VideoConfig config(String resource, Media.Manifest manifest, long testLength, long initTimeoutMs) {
        return config("CLOUDFRONT", resource, manifest, testLength, initTimeoutMs, 0, "");
    }

    private static VideoConfig config(String routine, String resource, Media.Manifest manifest, long testLength,
                                      long initTimeoutMs, int parserVersion, String remoteEndpoint) {
        AdaptiveConfig adaptive = new AdaptiveConfig(10000, 25000, 25000, 0.7f, 1_000_000L, 2000, 0,
                0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, false, 0.97f, 1.03f);
        VideoConfigItem item = new VideoConfigItem(100, "ADAPTIVE", resource, routine, manifest, -1);
        return new VideoConfig(2500, 2500, 50000, 15000, testLength, 30000L, initTimeoutMs, 20000L, 20000L,
                Collections.singletonList(item), 20000L, "", true, parserVersion, new ConfigRecord("", "", "", "", null), "", "", "",
                adaptive, remoteEndpoint);
    }

    private VideoPlaybackJob job() {
        return job(null);
    }

    private VideoPlaybackJob job(AdapterFactory adapters) {
        NetworkStatusProvider network = new NetworkStatusProvider(new NetworkStateSource(context),
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        Environment environment = new Environment(context, new ThreadTracker(new ConnectivityInfo()),
                Executors.defaultThreadFactory(), new PlayerFactory(new StandInRenderers()),
                new FetcherFactory(network, new HttpClient(), new UrlNormalizer()));
        DependencyChecker dependencies = new DependencyChecker(new JobDependencyResolver());
        return new VideoPlaybackJob(environment, new Reporter(), new ElapsedClock(), new Storage(context),
                new JobDataSource(), new ConnectivityInfo(), new DefaultBandwidthMeter.Builder(context).build(),
                new LibraryChecker(), new DefaultTrackSelector(context), new DefaultLoadControl(),
                new ConfigHolder3(new NetworkDetails()), new PlayerConfig("VideoTest/1"), adapters, new TimeoutConfig(10000),
                dependencies, new ServiceFlags(dependencies), network, states, new JobConfigProvider("client-1"),
                new NetworkInfoProvider(context), new JobResultMapper());
    }

    /** Runs the job as the task's one job, advancing the clock the players run on until it ends. */
    private JobState run(VideoConfig videoConfig, VideoPlaybackJob job) throws Exception {
        BackgroundConfig config = OneJobTask.config();
        config.videoConfig = videoConfig;
        ExecutionContext task = OneJobTask.task(9L, "video", context, store, config, job);
        ExecutorService executor = OneJobTask.start(task);
        for (int i = 0; i < 6000 && !executor.isTerminated(); i++) {
            Thread.sleep(5);
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(executor.awaitTermination(1, TimeUnit.SECONDS));
        task.sendResults();
        return task.getState();
    }

    @Test
    public void theJobPlaysTheLoopbackHlsStreamForItsLengthAndStoresWhatItMeasured() throws Exception {
        try (LoopbackHttpServer server = new LoopbackHttpServer()) {
            server.page("/live/index.m3u8", "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:2\n#EXT-X-MEDIA-SEQUENCE:0\n"
                    + "#EXTINF:2.0,\nseg0.aac\n#EXTINF:2.0,\nseg1.aac\n#EXTINF:2.0,\nseg2.aac\n#EXT-X-ENDLIST\n");
            for (int i = 0; i < 3; i++) {
                serve(server, "/live/seg" + i + ".aac", adtsSegment(86));
            }
            String playlist = server.url("/live/index.m3u8");

            assertEquals(JobState.FINISHED, run(config(playlist, Media.Manifest.HLS, 3000L, 10000L), job()));

            assertEquals(1, store.results.size());
            VideoResult.Final result = (VideoResult.Final) store.results.get(0);
            assertNull(result.errorCode);
            assertEquals("HLS", result.streamingProtocol);
            assertEquals(playlist, result.manifestUrl);
            assertEquals("127.0.0.1", result.cdnHost);
            assertEquals(playlist, result.videoId);
            assertTrue(result.loadTimeMs >= 0 && result.loadTimeMs < 10000);
            assertEquals(0, result.rebufferCount);
            // it played for the test's length after start-up
            assertTrue(String.valueOf(result.positionMs), result.positionMs >= 2500 && result.positionMs <= 4500);
            assertTrue(result.bytesLoaded >= 2 * 86 * 207);
            assertTrue(result.meanThroughputKbps > 0);
            assertEquals("client-1", result.metadata);
            assertTrue(server.requests.contains("GET /live/seg1.aac"));
            assertEquals(9L, result.toJson().getLong("task_id"));
            assertEquals("VIDEO", result.toJson().getString("job_type"));
            assertEquals(Arrays.asList("VIDEO:START_INITIALISATION", "VIDEO:PLAYER_READY"), states.snapshot());
        }
    }

    @Test
    public void aFacebookVideoIsResolvedRemotelyCheckedByFetchingItsLinkAndPlayed() throws Exception {
        try (LoopbackHttpServer server = new LoopbackHttpServer()) {
            server.page("/fb/index.m3u8", "#EXTM3U\n#EXT-X-TARGETDURATION:2\n#EXTINF:2.0,\nseg0.aac\n#EXT-X-ENDLIST\n");
            serve(server, "/fb/seg0.aac", adtsSegment(86));
            String playlist = server.url("/fb/index.m3u8");
            server.page("/resolve", playlist + "\n");
            AdapterFactory adapters = new AdapterFactory(new HttpFetcher(new ThreadTracker(new ConnectivityInfo())),
                    Collections.singletonMap("User-Agent", "LinkCheck/1"));

            assertEquals(JobState.FINISHED, run(config("FACEBOOK", "10153231379946729", Media.Manifest.HLS, 1000L, 10000L,
                    6, server.url("/resolve")), job(adapters)));

            VideoResult.Final result = (VideoResult.Final) store.results.get(0);
            assertNull(result.errorCode);
            assertEquals(playlist, result.manifestUrl);
            assertTrue(result.loadTimeMs >= 0);
            assertEquals(Arrays.asList("GET /resolve agent=VideoTest/1", "GET /fb/index.m3u8 agent=LinkCheck/1"),
                    server.requests.subList(0, 2));
        }
    }

    @Test
    public void aMissingPlayerModuleAndAStalledStartEndTheTestWithTheirErrors() throws Exception {
        // DASH needs ExoPlayer's dash module, which the app does not ship: no request is made
        assertEquals(JobState.FINISHED, run(config("http://127.0.0.1:9/video/manifest.mpd", Media.Manifest.DASH, 3000L, 10000L), job()));
        VideoResult.Final dash = (VideoResult.Final) store.results.get(0);
        assertEquals("DASH_LIBRARY_UNAVAILABLE", dash.errorCode);
        assertEquals(-1L, dash.loadTimeMs);

        // a playlist that takes longer to come than the initialisation timeout allows
        store.results.clear();
        try (LoopbackHttpServer server = new LoopbackHttpServer().route("/slow/index.m3u8", 200, null, 3000L, 10)) {
            assertEquals(JobState.FINISHED, run(config(server.url("/slow/index.m3u8"), Media.Manifest.HLS, 3000L, 1000L), job()));
        }
        VideoResult.Final stalled = (VideoResult.Final) store.results.get(0);
        assertEquals("INITIALISATION_TIMEOUT", stalled.errorCode);
        assertEquals("INITIALISATION_TIMEOUT", stalled.stallReason);
        assertEquals(-1L, stalled.loadTimeMs);
        assertEquals(Arrays.asList("VIDEO:START_INITIALISATION"), states.snapshot());
    }

    @Test
    public void thePlayerTimeoutCountsDownInSecondsResumesFromWhatIsLeftAndThenStopsThePlayer() throws Exception {
        NetworkStatusProvider network = new NetworkStatusProvider(new NetworkStateSource(context),
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        ExoPlayerAdapter player = new ExoPlayerAdapter(context, network, new ConnectivityInfo(), null, new LibraryChecker(),
                null, null, null, new ElapsedClock(), null, Executors.defaultThreadFactory(), new PlayerFactory(new StandInRenderers()));
        java.util.List<String> events = new java.util.concurrent.CopyOnWriteArrayList<>();
        java.util.concurrent.CountDownLatch released = new java.util.concurrent.CountDownLatch(1);
        player.listener = new Player.Listener() {
            @Override
            public void onPlayerAttached(com.google.android.exoplayer2.ExoPlayer exoPlayer) {
            }

            @Override
            public void onFailure(Exception exception) {
            }

            @Override
            public void onResult(String result, TraceEvent.Attribute[] attributes) {
                events.add(result);
            }

            @Override
            public void onComplete() {
                released.countDown();
            }
        };
        player.timeoutMs = 3000L;
        new PlayerTimeoutTimer(player).run();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowSystemClock.advanceBy(Duration.ofMillis(1000));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2000L, player.timeoutMs);

        // a new timer takes over from the two seconds left
        player.playerTimer.cancel();
        new PlayerTimeoutTimer(player).run();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowSystemClock.advanceBy(Duration.ofMillis(1000));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1000L, player.timeoutMs);
        assertTrue(events.isEmpty());
        ShadowSystemClock.advanceBy(Duration.ofMillis(1000));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Collections.singletonList("TIMEOUT_LOADING_PLAYER"), events);
        assertEquals(1, player.state);
        assertTrue(released.await(5, TimeUnit.SECONDS));
    }
}
