package app.telemetry;

import java.util.List;
import java.util.Map;

/**
 * One HTTP response as DscFetcher read it: status, headers, body and the server's clock.
 */
public final class HttpFetchResult extends FetchResult {
    public final int statusCode;
    public final Map<String, List<String>> headers;
    public final byte[] body;
    /** The response's Date header in seconds, 0 when it has none. */
    public final long serverTimeSeconds;

    public HttpFetchResult(int statusCode, Map<String, List<String>> headers, byte[] body, long serverTimeSeconds) {
        super(String.valueOf(statusCode));
        this.statusCode = statusCode;
        this.headers = headers;
        this.body = body;
        this.serverTimeSeconds = serverTimeSeconds;
    }
}
