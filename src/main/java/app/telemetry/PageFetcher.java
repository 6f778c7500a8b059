/*
 * Fetches a page in two steps: the URL is put into a format template and requested through the
 * HttpClient with a mobile browser User-Agent header. The string returned by that request is then
 * handed to the subclass's load. No request is made when the URL is empty or the
 * NetworkStatusProvider reports no connection.
 */
package app.telemetry;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public abstract class PageFetcher {

    public final NetworkStatusProvider connectivity;

    public final HttpClient client;

    public final UrlNormalizer urlNormalizer;

    public PageFetcher(NetworkStatusProvider connectivity, HttpClient client, UrlNormalizer urlNormalizer) {
        this.connectivity = connectivity;
        this.client = client;
        this.urlNormalizer = urlNormalizer;
    }

    public FetchResult fetch(final String pageUrl, String linkTemplate)
            throws InterruptedException {
        return load(requestFormatted(pageUrl, linkTemplate));
    }

    public abstract FetchResult load(final String pageUrl)
            throws InterruptedException;

    /**
     * Validity is judged on the normalized form of the URL.
     */
    public final boolean isValidUrl(String url) {
        return UrlNormalizer.isValid(urlNormalizer.normalize(url));
    }

    public String requestFormatted(String url, String format) {
        // Returns an empty string without requesting, so load then receives an empty string.
        if (TextUtils.isEmpty(url) || !connectivity.isNetworkConnected()) {
            return "";
        }

        // The format needs one placeholder for the URL, e.g. "%s/feed" with "news" gives
        // "news/feed".
        url = String.format(format, url);
        final Map<String, String> extraHeaders = new HashMap<>();
        extraHeaders.put("User-Agent",
                "Mozilla/5.0 (Linux; Android 10) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/91.0.4472.120 Mobile Safari/537.36");
        client.ensureReady();
        return client.request(url, extraHeaders);
    }

}
