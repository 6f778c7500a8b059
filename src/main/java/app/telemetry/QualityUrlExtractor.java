/*
 * Pulls a media URL out of page text. It finds the marker for the chosen quality (sd_src:" or
 * hd_src:") and takes the characters up to the next double quote. The result is an
 * EmptyParseResult whose text is set only when every step succeeds and isValidUrl accepts the
 * candidate; any other case returns it with text left unset.
 */
package app.telemetry;

import android.text.TextUtils;

public final class QualityUrlExtractor extends PageFetcher {
    public Quality quality;

    public enum Quality {
        SD("sd_src:\""),
        HD("hd_src:\"");

        private String quality;

        Quality(String quality) {
            this.quality = quality;
        }

        public final String getQuality() {
            return quality;
        }
    }

    public QualityUrlExtractor(NetworkStatusProvider networkStatus, HttpClient connector, String quality, UrlNormalizer urlNormalizer) {
        super(networkStatus, connector, urlNormalizer);
        // Only "SD" picks SD; any other string, "HD" included, picks HD. A null quality throws
        // NullPointerException in the string switch.
        switch (quality) {
            case "SD":
                this.quality = Quality.SD;
                break;
            case "HD":
            default:
                this.quality = Quality.HD;
                break;
        }
    }

    @Override
    public final FetchResult load(String arg) {
        EmptyParseResult result = new EmptyParseResult();
        String extractedUrl;

        if (TextUtils.isEmpty(arg)) {
            return result;
        }

        if (!arg.contains(quality.getQuality())) {
            return result;
        }

        String[] split = arg.split(quality.getQuality());
        if (split == null || split.length <= 1 || split[1] == null) {
            return result;
        }
        String qualityToUrl = split[1];
        split = qualityToUrl.split("\"");
        if (split == null || split.length <= 0 || split[0] == null) {
            return result;
        }

        extractedUrl = split[0];
        if (!isValidUrl(extractedUrl)) {
            return result;
        }
        quality.name();
        result.text = extractedUrl;
        return result;
    }
}
