package app.telemetry;

import static org.junit.Assert.assertEquals;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The YouTube link resolver's patterns by manifest type, on pages served from loopback. */
@RunWith(RobolectricTestRunner.class)
public class YoutubeUrlResolverTest {
    private static YoutubeUrlResolver resolver(int type, String page, String itag) {
        return new YoutubeUrlResolver(new CellStateInput(type, page, 10, 0L, 0, itag, new ArrayList<>(), new ArrayList<>(),
                new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), "TestAgent/1", "", 0, new ArrayList<>(), 10, null, null));
    }

    @Test
    public void theItagPatternTakesOnlyThatItagsStreamEscapedOrNot() throws Exception {
        try (LoopbackHttpServer server = new LoopbackHttpServer()) {
            String base = "http:\\/\\/127.0.0.1:" + server.server.getAddress().getPort();
            server.page("/watch", "{\"formats\":[{\"itag\":221,\"url\":\"" + base + "\\/v\\/221.mp4\"},"
                    + "{\"itag\":22,\"url\":\"" + base + "\\/v\\/22.mp4?a=1\\u0026b=2\"}]}");
            server.route("/v/22.mp4", 302, server.url("/cdn/22.mp4"), 0, 0);
            server.route("/cdn/22.mp4", 200, null, 0, 16);
            assertEquals(server.url("/cdn/22.mp4"), resolver(1, server.url("/watch"), "22")
                    .resolve(RuntimeEnvironment.getApplication(), null, null));

            // the page's player data is itself an escaped string: only its unescaped text matches
            server.page("/embed", "var data=\"{\\\"itag\\\":22,\\\"url\\\":\\\"" + server.url("/cdn/22.mp4") + "\\\"}\";");
            assertEquals(server.url("/cdn/22.mp4"), resolver(1, server.url("/embed"), "22")
                    .resolve(RuntimeEnvironment.getApplication(), null, null));
        }
    }

    @Test
    public void withoutAReachableManifestTheRemoteResolverIsAskedWithTheTypeAndItag() throws Exception {
        try (LoopbackHttpServer server = new LoopbackHttpServer()) {
            // the HLS pattern finds the https manifest link, which cannot be reached here
            String page = "{\"hlsManifestUrl\":\"https:\\/\\/127.0.0.1:1\\/live.m3u8\"}";
            server.page("/live", page);
            List<String> asked = new CopyOnWriteArrayList<>();
            server.server.createContext("/resolve", exchange -> {
                asked.add(exchange.getRequestURI().getQuery() + " "
                        + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                byte[] body = server.url("/cdn/live.m3u8").getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            });
            assertEquals(server.url("/cdn/live.m3u8"), resolver(2, server.url("/live"), "93")
                    .resolve(RuntimeEnvironment.getApplication(), server.url("/resolve"), "UA"));
            assertEquals("type=2&id=93 " + page, asked.get(0));
        }
    }
}
