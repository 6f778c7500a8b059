/*
 * Resolves a direct video link: it fetches the page, matches an mp4 link with the custom pattern
 * or one built from the video id, then unescapes and follows that link and returns it if valid.
 * Any failed step hands the already fetched page to fallbackResolve.
 */
package app.telemetry;

import android.content.Context;

import java.util.Locale;

public final class VideoLinkResolver extends UrlResolver {
    public final String videoId;

    public VideoLinkResolver(CellStateInput input) {
        super(input.getName(), input);
        this.videoId = input.getUrl();
    }

    @Override
    public final String resolve(Context context, String baseUrl, String range) {
        String pageContent = fetchPage();
        String customPattern = this.customPattern;
        String shadowContent = findMatch(pageContent, customPattern == null ? String.format(Locale.ENGLISH, "(https:\\/\\/[^:]*?%s.mp4)", this.videoId) : customPattern);

        if (shadowContent != null) {
            String extractedLink = unescape(shadowContent);
            if (extractedLink != null) {
                String formattedLink = fetchFinalUrl(extractedLink);
                if (isValid(formattedLink)) {
                    return formattedLink;
                }
            }
        }

        // Reached when nothing matches, unescaping gives null or the followed link fails isValid.
        return fallbackResolve(context, baseUrl, String.valueOf(3), videoId, pageContent, range);
    }
}
