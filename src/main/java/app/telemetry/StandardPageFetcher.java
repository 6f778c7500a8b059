package app.telemetry;

/**
 * Reads a video's page and finds its stream link with the page decoder.
 */
public class StandardPageFetcher extends PageFetcher {
    public final String quality;
    public final Media.Manifest manifest;
    public final PageDecoder decoder;

    public StandardPageFetcher(NetworkStatusProvider connectivity, HttpClient client, String quality,
                               Media.Manifest manifest, PageDecoder decoder, UrlNormalizer urlNormalizer) {
        super(connectivity, client, urlNormalizer);
        this.quality = quality;
        this.manifest = manifest;
        this.decoder = decoder;
    }

    @Override
    public FetchResult load(String page) {
        String link = decoder.decode(page, quality, manifest);
        return isValidUrl(link) ? new FetchResult(link) : new EmptyParseResult();
    }
}
