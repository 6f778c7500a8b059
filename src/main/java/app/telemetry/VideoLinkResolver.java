package app.telemetry;

import android.content.Context;

import java.util.Locale;

public final class VideoLinkResolver extends LinkResolverBase {
    public final String videoId;

    public VideoLinkResolver(CellStateInput input) {
        super(input.getSourceUrl(), input);
        this.videoId = input.getVideoId();
    }

    public final String resolveVideoUrl(Context context, String baseUrl, String range) {
        String pageContent = fetchContent();
        String customPattern = this.pattern;
        // Without a configured pattern, looks for an https link ending in the video id followed by
        // mp4.
        String shadowContent = findMatch(pageContent, customPattern == null ? String.format(Locale.ENGLISH, "(https:\\/\\/[^:]*?%s.mp4)", this.videoId) : customPattern);

        if (shadowContent != null) {
            String extractedLink = extractLink(shadowContent);
            if (extractedLink != null) {
                String formattedLink = formatLink(extractedLink);
                if (isValidLink(formattedLink)) {
                    return formattedLink;
                }
            }
        }

        // Any failure to match, extract or validate a link ends up in the fallback with the
        // literal source code "3".
        return fallback(context, baseUrl, String.valueOf(3), videoId, pageContent, range);
    }
}
