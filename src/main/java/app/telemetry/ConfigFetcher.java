package app.telemetry;

import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the video page client's endpoint (ConfigRecord: its URL, key, client name and version, user
 * agent) for the video's player data, and finds the stream link in the answer.
 */
public final class ConfigFetcher extends StandardPageFetcher {
    public final ConfigRecord config;

    public ConfigFetcher(NetworkStatusProvider connectivity, HttpClient client, String quality, Media.Manifest manifest,
                         PageDecoder decoder, ConfigRecord config, UrlNormalizer urlNormalizer) {
        super(connectivity, client, quality, manifest, decoder, urlNormalizer);
        this.config = config;
    }

    /** The endpoint's answer for the video id; "" when it cannot be had. */
    @Override
    public String requestFormatted(String videoId, String format) {
        if (TextUtils.isEmpty(videoId) || config == null || TextUtils.isEmpty(config.url) || !connectivity.isNetworkConnected()) {
            return "";
        }
        HttpURLConnection connection = null;
        try {
            JSONObject client = new JSONObject().put("clientName", config.clientName).put("clientVersion", config.clientVersion);
            JSONObject body = new JSONObject().put("videoId", videoId).put("context", new JSONObject().put("client", client));
            String url = TextUtils.isEmpty(config.key) ? config.url : config.url + (config.url.contains("?") ? "&" : "?") + "key=" + config.key;
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(HttpClient.TIMEOUT_MS);
            connection.setReadTimeout(HttpClient.TIMEOUT_MS);
            connection.setRequestProperty("Content-Type", "application/json");
            if (config.userAgent != null) {
                connection.setRequestProperty("User-Agent", config.userAgent);
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            if (connection.getResponseCode() / 100 != 2) {
                return "";
            }
            try (InputStream in = connection.getInputStream()) {
                return new String(UtilityFunctions.readAll(in), StandardCharsets.UTF_8);
            }
        } catch (IOException | JSONException | RuntimeException e) {
            return "";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
