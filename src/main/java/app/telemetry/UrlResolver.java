package app.telemetry;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Base of the video link resolvers: a video test's input names the page to read (its link), an
 * optional pattern, the user agent and cookie to send, and decoder pairs (text and replacement)
 * applied when the page's links are escaped. A resolver reads the page, finds the link with its
 * pattern, follows it to its final address, and otherwise asks the remote resolver at the URI it
 * is given.
 */
public abstract class UrlResolver {
    public final String pageUrl;
    public final CellStateInput input;
    public final String customPattern;
    public final HttpClient client = new HttpClient();

    public UrlResolver(String pageUrl, CellStateInput input) {
        this.pageUrl = pageUrl;
        this.input = input;
        this.customPattern = input.getSource();
    }

    public abstract String resolve(Context context, String uri, String userAgent);

    /** The page's text, or null when it cannot be read. */
    public final String fetchPage() {
        if (TextUtils.isEmpty(pageUrl)) {
            return null;
        }
        Map<String, String> headers = new HashMap<>();
        if (input.getDescription() != null) {
            headers.put("User-Agent", input.getDescription());
        }
        if (input.getFlags() != null) {
            headers.put("Cookie", input.getFlags());
        }
        client.ensureReady();
        String page = client.request(pageUrl, headers);
        return TextUtils.isEmpty(page) ? null : page;
    }

    /** The pattern's first group in the text (or the whole match when it has none), else null. */
    public final String findMatch(String text, String regex) {
        if (text == null || regex == null) {
            return null;
        }
        Matcher matcher = Pattern.compile(regex).matcher(text);
        if (!matcher.find()) {
            return null;
        }
        return matcher.groupCount() > 0 ? matcher.group(1) : matcher.group();
    }

    /** Applies the input's decoder pairs, then undoes JSON string escapes (\/, \\u0026, \"). */
    public final String unescape(String text) {
        if (text == null) {
            return null;
        }
        ArrayList<String[]> pairs = input.getHeaders();
        if (pairs != null) {
            for (String[] pair : pairs) {
                text = text.replace(pair[0], pair[1]);
            }
        }
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c != '\\' || i + 1 >= text.length()) {
                out.append(c);
                continue;
            }
            char next = text.charAt(++i);
            if (next == 'u' && i + 4 < text.length()) {
                try {
                    out.append((char) Integer.parseInt(text.substring(i + 1, i + 5), 16));
                    i += 4;
                    continue;
                } catch (NumberFormatException e) {
                    out.append('\\');
                }
            }
            out.append(next);
        }
        return out.toString();
    }

    /** Follows the link's redirects and gives the address it ends at; null when it cannot be reached. */
    public final String fetchFinalUrl(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setInstanceFollowRedirects(true);
            connection.setRequestMethod("HEAD");
            connection.setConnectTimeout(HttpClient.TIMEOUT_MS);
            connection.setReadTimeout(HttpClient.TIMEOUT_MS);
            if (input.getDescription() != null) {
                connection.setRequestProperty("User-Agent", input.getDescription());
            }
            int code = connection.getResponseCode();
            return code / 100 == 2 ? connection.getURL().toString() : null;
        } catch (IOException | RuntimeException e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public final boolean isValid(String url) {
        return url != null && (url.startsWith("https://") || url.startsWith("http://")) && url.length() > 8;
    }

    /**
     * Asks the remote resolver at uri for the link: the resolver kind and the video's identifier go
     * in the query, the page read (if any) is the body. Null without a uri or a valid answer.
     */
    public final String fallbackResolve(Context context, String uri, String type, String id, String page, String userAgent) {
        if (TextUtils.isEmpty(uri)) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            String query = "type=" + URLEncoder.encode(type, "UTF-8") + "&id=" + URLEncoder.encode(id == null ? "" : id, "UTF-8");
            connection = (HttpURLConnection) new URL(uri + (uri.contains("?") ? "&" : "?") + query).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(HttpClient.TIMEOUT_MS);
            connection.setReadTimeout(HttpClient.TIMEOUT_MS);
            if (userAgent != null) {
                connection.setRequestProperty("User-Agent", userAgent);
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write((page == null ? "" : page).getBytes(StandardCharsets.UTF_8));
            }
            if (connection.getResponseCode() / 100 != 2) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                String answer = new String(UtilityFunctions.readAll(in), StandardCharsets.UTF_8).trim();
                return isValid(answer) ? answer : null;
            }
        } catch (IOException | RuntimeException e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
