package app.telemetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;

import com.cyleren.sdk.framework.QosTestExecutor;
import com.cyleren.sdk.framework.ResultReporter;
import com.cyleren.sdk.framework.SdkState;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.shadows.util.DataSource;

/**
 * The core's progressive video test, played by VideoTestPlayer. The platform player is
 * Robolectric's stand-in MediaPlayer, given the stream's length, preparation time and events here.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoTestPlayerTest {
    private static final String LINK = "http://127.0.0.1:9/video.mp4";
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Before
    public void setUp() {
        SdkState.appContext = RuntimeEnvironment.getApplication();
        ResultReporter.cancelled.set(false);
        ResultReporter.stopRequested = false;
    }

    @After
    public void tearDown() {
        executor.shutdownNow();
        ShadowTrafficStats.restoreDefaults();
    }

    private static CellStateInput progressive(int timeoutSeconds) {
        return new CellStateInput(1, LINK, timeoutSeconds, 1_000_000L, 0, "v22", new ArrayList<>(), new ArrayList<>(),
                new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), "TestAgent/1", "", 0, new ArrayList<>(), 0, null, null);
    }

    /** Runs the core's video test on another thread while this one moves the clock on. */
    private ThroughputSnapshot play(CellStateInput config) throws Exception {
        Future<ThroughputSnapshot> run = executor.submit(() ->
                new QosTestExecutor().executeVideo(RuntimeEnvironment.getApplication(), config, "", false));
        while (!run.isDone()) {
            Thread.sleep(2);
            ShadowSystemClock.advanceBy(Duration.ofMillis(20));
        }
        return run.get();
    }

    @Test
    public void progressiveVideoPlaysToItsEndAndRecordsStartUpBitrateAndCodec() throws Exception {
        ShadowMediaPlayer.MediaInfo media = new ShadowMediaPlayer.MediaInfo(3000, 100);
        // 250000 bytes have arrived when the stream is fully buffered, 1000 ms into playback.
        ShadowTrafficStats.setMobileRxBytes(1_000_000);
        ShadowTrafficStats.setTotalRxBytes(1_000_000);
        media.scheduleEventAtOffset(1000, (mp, smp) -> {
            ShadowTrafficStats.setMobileRxBytes(1_250_000);
            ShadowTrafficStats.setTotalRxBytes(1_250_000);
            // the stand-in player has no buffering events of its own: the player hears one here
            ((MediaPlayer.OnBufferingUpdateListener) smp.getOnPreparedListener()).onBufferingUpdate(mp, 100);
        });
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(LINK), media);
        ShadowMediaMetadataRetriever.addMetadata(LINK, MediaMetadataRetriever.METADATA_KEY_BITRATE, "2000000");
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1280, 720);
        format.setInteger(MediaFormat.KEY_PROFILE, MediaCodecInfo.CodecProfileLevel.AVCProfileHigh);
        format.setInteger(MediaFormat.KEY_LEVEL, MediaCodecInfo.CodecProfileLevel.AVCLevel4);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(LINK), format, new byte[16]);

        ThroughputSnapshot record = play(progressive(30));

        assertEquals(record.formattedSnapshot, ErrorCode.COMPLETED.getCode(), record.testStatus);
        // The clock moves on in steps while the player runs, so the times are read as ranges:
        // start-up is under a second, and the bytes are timed from the start of preparation
        // (100 ms) to the full buffer (1000 ms of playback later).
        assertTrue(String.valueOf(record.latencyMs), record.latencyMs >= 0 && record.latencyMs < 1000);
        assertEquals(250_000L, record.downloadBytes);
        assertTrue(String.valueOf(record.downloadDurationMs), record.downloadDurationMs >= 1100 && record.downloadDurationMs < 2100);
        assertEquals((int) (250_000.0 / record.downloadDurationMs * 8), record.downloadThroughput);
        assertTrue(record.formattedSnapshot, record.formattedSnapshot.startsWith("[2000.000000,video/avc,"));
        assertTrue(record.formattedSnapshot, record.formattedSnapshot.contains(",AVCProfileHigh,AVCLevel4,3000,v22,1,30,"));
    }

    @Test
    public void aTimeoutOrAPlayerErrorEndsTheTestWithItsCode() throws Exception {
        // still playing when the one-second timeout passes
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(LINK), new ShadowMediaPlayer.MediaInfo(600_000, 100));
        assertEquals(ErrorCode.TIMEOUT.getCode(), play(progressive(1)).testStatus);

        ShadowMediaPlayer.MediaInfo broken = new ShadowMediaPlayer.MediaInfo(3000, 100);
        broken.scheduleErrorAtOffset(500, MediaPlayer.MEDIA_ERROR_SERVER_DIED, MediaPlayer.MEDIA_ERROR_IO);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(LINK), broken);
        assertEquals(ErrorCode.ERROR.getCode(), play(progressive(30)).testStatus);
    }
}
