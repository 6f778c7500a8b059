/*
 * Opens HttpURLConnections to one URL built once from a RequestSpec, with fixed timeouts and an
 * uncompressed response requested. Setup failures are swallowed, so callers must check
 * openConnection's result for null.
 */
package app.telemetry;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpConnectionFactory implements HttpConnectionProvider {
    private static final int READ_TIMEOUT_MS = 1000;
    private static final int CONNECTION_TIMEOUT_MS = 2000;
    public RequestSpec config;
    public URL url;

    public HttpConnectionFactory(RequestSpec config) {
        this.config = config;
        try {
            // A malformed URL leaves url null; openConnection then hits a NullPointerException,
            // catches it and returns null.
            this.url = new URL(this.config.buildUrl());

        } catch (MalformedURLException e) {

        }
    }

    /**
     * Creates and configures an HttpURLConnection with timeouts and headers
     *
     * @return configured HttpURLConnection or null if setup fails
     */
    @Override
    public HttpURLConnection openConnection() {
        HttpURLConnection connection = null;

        try {
            connection = (HttpURLConnection) this.url.openConnection();

            // Connecting may wait 2000 ms and each read 1000 ms before a SocketTimeoutException.
            connection.setConnectTimeout(CONNECTION_TIMEOUT_MS);

            connection.setReadTimeout(READ_TIMEOUT_MS);

            // identity asks the server not to compress the body.
            connection.setRequestProperty("Accept-Encoding", "identity");


        } catch (IOException e) {

        } catch (NullPointerException e) {

        } catch (IllegalStateException e) {

        }

        return connection;
    }

    @Override
    public final String getHost() {
        return this.config.host;
    }

    @Override
    public final String getPath() {
        return this.config.path;
    }
}
