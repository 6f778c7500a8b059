package app.telemetry;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the deployment configuration: a GET of the configuration URL whose status, headers,
 * body and server time ConfigStore checks before it takes the configuration.
 */
public final class DscFetcher {
    public static DscFetcher instance;

    public static synchronized DscFetcher getInstance() {
        if (instance == null) {
            instance = new DscFetcher();
        }
        return instance;
    }

    /**
     * Returns null when the URL is null or the request fails; an HTTP error status still gives a
     * result, with the error body.
     */
    public FetchResult fetch(URL url) {
        if (url == null) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("GET");
            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            byte[] body = new byte[0];
            if (in != null) {
                try {
                    body = UtilityFunctions.readAll(in);
                } finally {
                    in.close();
                }
            }
            return new HttpFetchResult(status, connection.getHeaderFields(), body, connection.getDate() / 1000L);
        } catch (Exception e) {
            Logger.logException("TUDSCUpdateManager", "Downloading DSC config failed", e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
