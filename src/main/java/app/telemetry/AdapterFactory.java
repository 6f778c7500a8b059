package app.telemetry;

import java.util.Map;

/**
 * What the video job checks a remotely resolved Facebook link with: the fetcher and the request
 * headers it sends.
 */
public final class AdapterFactory {
    public final ResponseFetcher responseFetcher;
    public final Map<String, String> requestConfig;

    public AdapterFactory(ResponseFetcher responseFetcher, Map<String, String> requestConfig) {
        this.responseFetcher = responseFetcher;
        this.requestConfig = requestConfig;
    }
}
