package app.telemetry;

import android.text.TextUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Reads a video's page; when the page is a consent form, it sends the form's parameters to the
 * consent URL (the client keeps the cookies it is given) and reads the page again, then finds the
 * stream link with the page decoder.
 */
public final class ParamFetcher extends StandardPageFetcher {
    public final WebKeys webKeys;
    public final String consentUrl;

    public ParamFetcher(NetworkStatusProvider connectivity, HttpClient client, String quality, Media.Manifest manifest,
                        PageDecoder decoder, WebKeys webKeys, String consentUrl, UrlNormalizer urlNormalizer) {
        super(connectivity, client, quality, manifest, decoder, urlNormalizer);
        this.webKeys = webKeys;
        this.consentUrl = consentUrl;
    }

    @Override
    public String requestFormatted(String url, String format) {
        String page = super.requestFormatted(url, format);
        Map<String, String> form = webKeys.find(page);
        if (form.isEmpty() || TextUtils.isEmpty(consentUrl) || !consent(form)) {
            return page;
        }
        return super.requestFormatted(url, format);
    }

    private boolean consent(Map<String, String> form) {
        HttpURLConnection connection = null;
        try {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> param : form.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
            connection = (HttpURLConnection) new URL(consentUrl).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(HttpClient.TIMEOUT_MS);
            connection.setReadTimeout(HttpClient.TIMEOUT_MS);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            return connection.getResponseCode() / 100 == 2;
        } catch (IOException | RuntimeException e) {
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
