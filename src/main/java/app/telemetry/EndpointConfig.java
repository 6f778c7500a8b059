package app.telemetry;

/**
 * One endpoint of the HTTP HEAD latency tests: its type, the connection timeout (ms), its URL,
 * whether redirects are followed, and the whole test's timeout (ms).
 */
public final class EndpointConfig {
    public final int endpointType;
    public final int connectionTimeoutMs;
    public final String url;
    public final boolean followRedirects;
    public final int testTimeoutMs;

    public EndpointConfig(int endpointType, int connectionTimeoutMs, String url, boolean followRedirects, int testTimeoutMs) {
        this.endpointType = endpointType;
        this.connectionTimeoutMs = connectionTimeoutMs;
        this.url = url;
        this.followRedirects = followRedirects;
        this.testTimeoutMs = testTimeoutMs;
    }
}
