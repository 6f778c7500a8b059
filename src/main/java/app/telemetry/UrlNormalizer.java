package app.telemetry;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Turns a link as it stands in a page's script (slashes escaped as \/, ampersands as \u0026) into
 * a plain URL, and tells whether a URL is a usable http or https address.
 */
public final class UrlNormalizer {
    public final String normalize(String url) {
        if (url == null) {
            return null;
        }
        return url.replace("\\/", "/").replace("\\u0026", "&");
    }

    public static boolean isValid(String url) {
        if (url == null || url.isEmpty()) {
            return false;
        }
        try {
            URL parsed = new URL(url);
            String protocol = parsed.getProtocol();
            return ("http".equals(protocol) || "https".equals(protocol)) && !parsed.getHost().isEmpty();
        } catch (MalformedURLException e) {
            return false;
        }
    }
}
