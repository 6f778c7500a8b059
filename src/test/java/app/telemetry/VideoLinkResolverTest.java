package app.telemetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The video link resolver's patterns, its decoder pairs and redirects, and its remote fallback, against pages on loopback. */
@RunWith(RobolectricTestRunner.class)
public class VideoLinkResolverTest {
    private static CellStateInput input(String page, String videoId, String pattern, ArrayList<String[]> decoder) {
        return new CellStateInput(3, page, 10, 0L, 0, videoId, new ArrayList<>(), new ArrayList<>(), new ArrayList<>(),
                new ArrayList<>(), new ArrayList<>(), "TestAgent/1", pattern, 0, decoder, 10, null, null);
    }

    /** Answers POSTs to path with the given text, recording each request's query. */
    private static List<String> resolverAt(LoopbackHttpServer server, String path, String answer) {
        List<String> queries = new CopyOnWriteArrayList<>();
        server.server.createContext(path, exchange -> {
            queries.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getQuery() + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        return queries;
    }

    @Test
    public void escapedLinkFoundByThePatternIsDecodedAndFollowedToItsFinalAddress() throws Exception {
        try (LoopbackHttpServer server = new LoopbackHttpServer()) {
            String port = String.valueOf(server.server.getAddress().getPort());
            server.page("/watch", "<script>var v={\"src\":\"http:\\/\\/127.0.0.1:" + port
                    + "\\/v\\/abc.mp4?a=1\\u0026b=2\"};</script>");
            server.route("/v/abc.mp4", 302, server.url("/cdn/abc.mp4"), 0, 0);
            server.route("/cdn/abc.mp4", 200, null, 0, 16);
            ArrayList<String[]> decoder = new ArrayList<>();
            decoder.add(new String[]{"b=2", "b=3"});
            String resolved = new VideoLinkResolver(input(server.url("/watch"), "abc", "\"src\":\"(http[^\"]*abc.mp4[^\"]*)\"", decoder))
                    .resolve(RuntimeEnvironment.getApplication(), null, null);
            assertEquals(server.url("/cdn/abc.mp4"), resolved);
            assertTrue(server.requests.get(1).startsWith("HEAD /v/abc.mp4"));
        }
    }

    @Test
    public void withoutAMatchTheRemoteResolverIsAskedWithSourceThreeAndTheVideoId() throws Exception {
        try (LoopbackHttpServer server = new LoopbackHttpServer()) {
            // the default pattern wants an https link ending in the video id and mp4; this page has only http
            server.page("/watch", "<a href=\"http://cdn.invalid/abc.mp4\">");
            List<String> asked = resolverAt(server, "/resolve", server.url("/cdn/abc.mp4"));
            String resolved = new VideoLinkResolver(input(server.url("/watch"), "abc", "", null))
                    .resolve(RuntimeEnvironment.getApplication(), server.url("/resolve"), "UA");
            assertEquals(server.url("/cdn/abc.mp4"), resolved);
            assertEquals("POST type=3&id=abc <a href=\"http://cdn.invalid/abc.mp4\">", asked.get(0));

            // an answer that is no link gives null
            List<String> none = resolverAt(server, "/none", "not a link");
            assertNull(new VideoLinkResolver(input(server.url("/missing"), "abc", "", null))
                    .resolve(RuntimeEnvironment.getApplication(), server.url("/none"), "UA"));
            assertEquals("POST type=3&id=abc ", none.get(0));
        }
    }
}
