package app.telemetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** The video test's settings read over their defaults: present keys override, absent keys keep the default. */
public class VideoConfigParserTest {
    private int errors;
    private final AdaptiveSettings reporter = new AdaptiveSettings() {
        @Override
        public void reportError() {
            errors++;
        }
    };
    private final ConfigParser parser = new ConfigParser(new ItemParser(reporter), new ConfigSerializer(reporter),
            new AdaptiveConfigParser(), reporter);
    private final AdaptiveConfig adaptive = new AdaptiveConfig(10000, 25000, 25000, 0.7f, 1_000_000L, 2000, 0,
            0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, false, 0.97f, 1.03f);
    private final VideoConfigItem defaultItem = new VideoConfigItem(100, "ADAPTIVE", "r0", "YOUTUBE", Media.Manifest.HLS, -1);
    private final VideoConfig defaults = new VideoConfig(2500, 2500, 50000, 15000, 10000L, 30000L, 10000L, 20000L,
            20000L, Collections.singletonList(defaultItem), 20000L, "fmt", true, 3,
            new ConfigRecord("http://127.0.0.1/player", "k1", "WEB", "2.0", null), "consent", "regex1", "regex2",
            adaptive, "http://127.0.0.1:1/resolve");

    @Test
    public void presentKeysOverrideTheDefaultsAndTheTestsAreRead() throws Exception {
        JSONObject json = new JSONObject()
                .put("min_buffer_ms", 5000)
                .put("global_timeout_ms", 45000L)
                .put("youtube_parser_version", 4)
                .put("remote_url_endpoint", "http://127.0.0.1:2/resolve")
                .put("tests", new JSONArray().put(new JSONObject().put("probability", 40).put("quality", "HD")
                        .put("resource", "abc").put("routine", "FACEBOOK").put("manifest", "dash")))
                .put("innertube_config", new JSONObject().put("client_version", "3.1"))
                .put("adaptive_streaming", new JSONObject().put("bandwidth_fraction", 0.5).put("live_target_offset_ms", 3000));

        VideoConfig parsed = parser.parseConfig(json, defaults);

        assertEquals(5000, parsed.minBufferMs);
        assertEquals(45000L, parsed.globalTimeoutMs);
        assertEquals(4, parsed.youtubeParserVersion);
        assertEquals("http://127.0.0.1:2/resolve", parsed.remoteUrlEndpoint);
        assertEquals(new VideoConfigItem(40, "HD", "abc", "FACEBOOK", Media.Manifest.DASH, 0), parsed.tests.get(0));
        assertEquals("3.1", parsed.innerTubeConfig.clientVersion);
        assertEquals("k1", parsed.innerTubeConfig.key);
        assertEquals(0.5f, parsed.adaptiveConfig.bandwidthFraction, 0f);
        assertEquals(3000L, parsed.adaptiveConfig.liveTargetOffsetMs);
        assertEquals(10000, parsed.adaptiveConfig.minDurationForQualityIncreaseMs);
        // absent keys keep their defaults
        assertEquals(2500, parsed.bufferForPlaybackMs);
        assertEquals(20000L, parsed.videoInfoRequestTimeoutMs);
        assertEquals("regex2", parsed.youtubeConsentFormParamsRegex);
        assertEquals(0, errors);
    }

    @Test
    public void aBadTestItemEmptiesTheTestsAndIsReportedWhileTheRestIsRead() throws Exception {
        JSONObject json = new JSONObject()
                .put("test_length", 7000L)
                .put("tests", new JSONArray()
                        .put(new JSONObject().put("probability", 40).put("quality", "HD").put("resource", "a")
                                .put("routine", "YOUTUBE").put("manifest", "HLS"))
                        .put(new JSONObject().put("probability", 60).put("quality", "SD")));

        VideoConfig parsed = parser.parseConfig(json, defaults);

        assertTrue(parsed.tests.isEmpty());
        assertEquals(1, errors);
        assertEquals(7000L, parsed.testLength);
        assertSame(defaults, parser.parseConfig(null, defaults));
        assertSame(adaptive, new AdaptiveConfigParser().parse(null, adaptive));
    }
}
