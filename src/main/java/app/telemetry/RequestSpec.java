package app.telemetry;

/**
 * Where a throughput connection goes: the scheme, the server's host (with its port, if any) and
 * the path on it.
 */
public final class RequestSpec {
    public final String scheme;
    public final String host;
    public final String path;

    public RequestSpec(String scheme, String host, String path) {
        this.scheme = scheme;
        this.host = host;
        this.path = path;
    }

    public final String buildUrl() {
        return scheme + "://" + host + path;
    }
}
