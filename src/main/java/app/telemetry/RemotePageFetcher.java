package app.telemetry;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Resolves a video's stream link through the remote URL resolver: it asks the endpoint (a setting
 * a run points at this machine) for the platform, quality and video of its parameters, with the
 * page link the URL format makes, and takes the link it answers when the string check (if any)
 * passes it.
 */
public final class RemotePageFetcher extends PageFetcher {
    public final PlayerConfig playerConfig;
    public final RemoteUrlParameters parameters;
    public final String endpoint;
    public final StringCheck stringCheck;
    public final TimeoutConfig timeoutConfig;

    public RemotePageFetcher(NetworkStatusProvider connectivity, HttpClient client, PlayerConfig playerConfig,
                             RemoteUrlParameters parameters, String endpoint, StringCheck stringCheck,
                             TimeoutConfig timeoutConfig, UrlNormalizer urlNormalizer) {
        super(connectivity, client, urlNormalizer);
        this.playerConfig = playerConfig;
        this.parameters = parameters;
        this.endpoint = endpoint;
        this.stringCheck = stringCheck;
        this.timeoutConfig = timeoutConfig;
    }

    /** The resolver's answer for the page link; "" without an endpoint or network. */
    @Override
    public String requestFormatted(String url, String format) {
        if (TextUtils.isEmpty(endpoint) || TextUtils.isEmpty(url) || !connectivity.isNetworkConnected()) {
            return "";
        }
        try {
            String query = "platform=" + parameters.getPlatform().name()
                    + "&quality=" + URLEncoder.encode(parameters.getQuality(), "UTF-8")
                    + "&id=" + URLEncoder.encode(parameters.getVideoId(), "UTF-8")
                    + "&url=" + URLEncoder.encode(String.format(format, url), "UTF-8");
            Map<String, String> headers = new HashMap<>();
            if (playerConfig != null && playerConfig.userAgent != null) {
                headers.put("User-Agent", playerConfig.userAgent);
            }
            client.ensureReady();
            return client.request(endpoint + (endpoint.contains("?") ? "&" : "?") + query, headers);
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    @Override
    public FetchResult load(String answer) throws InterruptedException {
        String link = answer == null ? null : answer.trim();
        if (!isValidUrl(link) || (stringCheck != null && !stringCheck.check(link))) {
            return new EmptyParseResult();
        }
        return new FetchResult(urlNormalizer.normalize(link));
    }
}
