package app.telemetry;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds a video's stream link in its page's player data: the HLS or DASH manifest link, or for a
 * progressive stream the link of the format whose quality label is the test's quality.
 */
public class PageDecoder {
    private static final UrlNormalizer NORMALIZER = new UrlNormalizer();

    /** The link, unescaped, or null when the page has none. */
    public String decode(String page, String quality, Media.Manifest manifest) {
        if (page == null) {
            return null;
        }
        Matcher matcher;
        if (manifest == Media.Manifest.HLS) {
            matcher = Pattern.compile("\"hlsManifestUrl\"\\s*:\\s*\"([^\"]+)\"").matcher(page);
        } else if (manifest == Media.Manifest.DASH) {
            matcher = Pattern.compile("\"dashManifestUrl\"\\s*:\\s*\"([^\"]+)\"").matcher(page);
        } else {
            Matcher format = Pattern.compile("\\{[^{}]*\"qualityLabel\"\\s*:\\s*\"" + Pattern.quote(quality) + "\"[^{}]*\\}").matcher(page);
            if (!format.find()) {
                return null;
            }
            matcher = Pattern.compile("\"url\"\\s*:\\s*\"([^\"]+)\"").matcher(format.group());
        }
        return matcher.find() ? NORMALIZER.normalize(matcher.group(1)) : null;
    }
}
