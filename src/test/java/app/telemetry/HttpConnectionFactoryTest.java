package app.telemetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;

import org.junit.Test;

/** The throughput test's connection to a loopback download source that serves the size asked. */
public class HttpConnectionFactoryTest {
    private static long drain(InputStream in) throws Exception {
        long total = 0;
        byte[] buffer = new byte[8192];
        for (int read; (read = in.read(buffer)) != -1; ) {
            total += read;
        }
        return total;
    }

    @Test
    public void downloadAsksForAnUncompressedBodyAndGivesUpOnASilentServer() throws Exception {
        try (LoopbackHttpServer source = new LoopbackHttpServer()
                .route("/file_s", 200, null, 0, 250_000)
                .route("/slow", 200, null, 1500, 10)) {
            String host = "127.0.0.1:" + source.server.getAddress().getPort();
            HttpURLConnection connection = new HttpConnectionFactory(new RequestSpec("http", host, "/file_s")).openConnection();
            assertEquals(2000, connection.getConnectTimeout());
            assertEquals(1000, connection.getReadTimeout());
            try (InputStream in = connection.getInputStream()) {
                assertEquals(250_000, drain(in));
            }
            assertEquals("identity", source.lastHeaders.getFirst("Accept-Encoding"));

            // no byte within the 1 s read timeout
            HttpURLConnection slow = new HttpConnectionFactory(new RequestSpec("http", host, "/slow")).openConnection();
            try {
                slow.getResponseCode();
                fail("read past the timeout");
            } catch (SocketTimeoutException expected) {
            }
        }
    }

    @Test
    public void malformedAddressGivesNoConnection() {
        assertNull(new HttpConnectionFactory(new RequestSpec("nope", "127.0.0.1", "/")).openConnection());
    }
}
