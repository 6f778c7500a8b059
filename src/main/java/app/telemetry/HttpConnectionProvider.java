/*
 * Supplies an HttpURLConnection plus host and path strings to callers.
 */
package app.telemetry;

import java.net.HttpURLConnection;

public interface HttpConnectionProvider {
    HttpURLConnection openConnection();
    String getHost();

    String getPath();
}
