package app.telemetry;

/**
 * The parts the video job's page fetchers are built from: the network check, the HTTP client and
 * the URL normaliser.
 */
public final class FetcherFactory {
    public final NetworkStatusProvider connectivity;
    public final HttpClient client;
    public final UrlNormalizer urlNormalizer;

    public FetcherFactory(NetworkStatusProvider connectivity, HttpClient client, UrlNormalizer urlNormalizer) {
        this.connectivity = connectivity;
        this.client = client;
        this.urlNormalizer = urlNormalizer;
    }
}
