package app.telemetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The HTTP HEAD latency test against a loopback server. */
@RunWith(RobolectricTestRunner.class)
public class UrlTestRunnerTest {
    private final List<String> events = new ArrayList<>();

    private UrlTestRunner runner() {
        UrlTestRunner runner = new UrlTestRunner(new ThreadTracker(new ConnectivityInfo()), new ElapsedClock());
        runner.setListener(new UrlTestRunner.Listener() {
            @Override public void onStarted() { events.add("started"); }
            @Override public void onResult(TestResult result) { events.add("result " + result.getName()); }
            @Override public void onFinished(ArrayList<TestResult> results) { events.add("finished " + results.size()); }
        });
        return runner;
    }

    @Test
    public void headRequestsAreTimedAndRedirectsKeptUnfollowed() throws Exception {
        try (LoopbackHttpServer server = new LoopbackHttpServer()
                .route("/ok", 200, null, 0, 0)
                .route("/moved", 302, "http://127.0.0.1/elsewhere", 0, 0)) {
            UrlTestRunner runner = runner();
            runner.runTests(Arrays.asList(
                    new TestRequest(server.url("/ok"), "ok", 2000, 1000, false),
                    new TestRequest(server.url("/moved"), "moved", 2000, 1000, false)));

            TestResult ok = runner.getResults().get(0);
            assertEquals(200, ok.getResponseCode());
            assertTrue(ok.getTime() >= 0);
            assertNull(ok.getError());
            TestResult moved = runner.getResults().get(1);
            assertEquals(302, moved.getResponseCode());
            assertEquals("http://127.0.0.1/elsewhere", moved.getLocation());
            assertEquals(Arrays.asList("HEAD /ok connection=close", "HEAD /moved connection=close"), server.requests);
            assertEquals(Arrays.asList("started", "result ok", "result moved", "finished 2"), events);
        }
    }

    @Test
    public void failedConnectionKeepsCode501AndTheMessage() throws Exception {
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        UrlTestRunner runner = runner();
        runner.runTests(Arrays.asList(new TestRequest("http://127.0.0.1:" + port + "/", "closed", 2000, 1000, true)));

        TestResult result = runner.getResults().get(0);
        assertEquals(501, result.getResponseCode());
        assertEquals(-1L, result.getTime());
        assertNotNull(result.getError());
    }

    @Test
    public void requestOutlivingTheTestTimeoutIsMarkedTimedOut() throws Exception {
        try (LoopbackHttpServer server = new LoopbackHttpServer().route("/slow", 200, null, 1500, 0)) {
            UrlTestRunner runner = runner();
            runner.runTests(Arrays.asList(new TestRequest(server.url("/slow"), "slow", 300, 1000, true)));

            TestResult result = runner.getResults().get(0);
            assertEquals(-1, result.getResponseCode());
            assertEquals(-1L, result.getTime());
            assertEquals("Test terminated due to timeout exceeded.", result.getError());
        }
    }
}
