package app.telemetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaSource;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

/** The video test's HLS source, both paths, loading a playlist from a loopback server into ExoPlayer. */
@RunWith(RobolectricTestRunner.class)
public class HlsSourceFactoryTest {
    private static final String PLAYLIST = "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:4\n#EXT-X-MEDIA-SEQUENCE:0\n"
            + "#EXTINF:4.0,\nseg0.ts\n#EXTINF:4.0,\nseg1.ts\n#EXTINF:2.0,\nseg2.ts\n#EXT-X-ENDLIST\n";

    private static long loadedDurationMs(MediaSource source) throws InterruptedException {
        ExoPlayer player = new ExoPlayer.Builder(RuntimeEnvironment.getApplication()).build();
        try {
            player.setMediaSource(source);
            player.prepare();
            // until the playlist replaces the placeholder timeline
            for (int i = 0; i < 1500 && player.getDuration() == C.TIME_UNSET; i++) {
                Thread.sleep(10);
                ShadowSystemClock.advanceBy(Duration.ofMillis(10));
                shadowOf(Looper.getMainLooper()).idle();
            }
            Timeline.Window window = player.getCurrentTimeline().getWindow(0, new Timeline.Window());
            assertTrue(!window.isPlaceholder && !window.isLive());
            return window.getDurationMs();
        } finally {
            player.release();
        }
    }

    @Test
    public void bothPathsLoadThePlaylistServedOnLoopback() throws Exception {
        try (LoopbackHttpServer server = new LoopbackHttpServer().page("/live/index.m3u8", PLAYLIST)) {
            Uri uri = Uri.parse(server.url("/live/index.m3u8"));
            assertEquals(10_000, loadedDurationMs(HlsSourceFactory.createHlsSource(RuntimeEnvironment.getApplication(), uri, true)));
            assertEquals(10_000, loadedDurationMs(HlsSourceFactory.createHlsSource(RuntimeEnvironment.getApplication(), uri, false)));
            assertTrue(server.requests.get(0).startsWith("GET /live/index.m3u8 agent=exoplayer"));
        }
    }
}
