// Stand-in for the explorestack IAB SDK (not served here): loading an MRAID creative, which is
// HTML markup or the URL of it. Markup that is not HTML, or a URL that does not answer, fails.
package com.explorestack.iab.mraid;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

final class MraidContent {

    static final int ERROR_LOAD = 1;

    private MraidContent() {
    }

    // Returns the HTML, or null when the creative cannot be had.
    static String load(String creative, boolean isTag) {
        String trimmed = creative.trim();
        if (trimmed.startsWith("http://") || trimmed.startsWith("https://")) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(trimmed).openConnection();
                try {
                    if (connection.getResponseCode() != 200) {
                        return null;
                    }
                    try (InputStream in = connection.getInputStream()) {
                        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
                    }
                } finally {
                    connection.disconnect();
                }
            } catch (Exception e) {
                return null;
            }
        }
        if (isTag || trimmed.toLowerCase().contains("<html") || trimmed.startsWith("<")) {
            return trimmed;
        }
        return null;
    }
}
