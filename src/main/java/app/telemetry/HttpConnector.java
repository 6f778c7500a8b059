/*
 * Opens a connected HTTP or HTTPS GET connection with fixed one-minute connect and read timeouts,
 * letting any IOException reach the caller.
 */
package app.telemetry;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;

import kotlin.text.StringsKt;

public final class HttpConnector {
    public final ThreadTracker config;

    public HttpConnector(ThreadTracker config) {
        this.config = config;
    }

    public final HttpURLConnection openConnection(String requestedUrl) throws IOException {
        URLConnection urlConnection = new URL(requestedUrl).openConnection();

        HttpURLConnection connection;
        if (StringsKt.startsWith(requestedUrl, "https", true)) {
            connection = (HttpsURLConnection) urlConnection;
        } else {
            connection = (HttpURLConnection) urlConnection;
        }

        connection.setRequestMethod("GET");
        connection.setConnectTimeout(60000);
        connection.setReadTimeout(60000);
        // Connects before returning, so callers receive an open connection and connection failures
        // surface here as IOException.
        connection.connect();
        return connection;
    }

}
