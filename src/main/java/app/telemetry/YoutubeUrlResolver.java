/*
 * Resolves a media stream URL from a fetched page. It picks a regex, using the custom pattern if
 * one is set and otherwise one chosen by manifest type. It searches the raw body and then its
 * unescaped form, unescapes the match, and follows it with fetchFinalUrl. A valid result is
 * returned. Any other outcome ends in fallbackResolve, with parsing exceptions logged as errors
 * and network ones as warnings.
 */
package app.telemetry;

import android.content.Context;

import java.util.Locale;

public final class YoutubeUrlResolver extends UrlResolver {
    public final int manifestType;
    public final String itag;

    public YoutubeUrlResolver(CellStateInput cellStateInput) {
        super(cellStateInput.getName(), cellStateInput);
        this.manifestType = cellStateInput.getType();
        this.itag = cellStateInput.getUrl();
    }

    @Override
    public final String resolve(Context context, String uri, String userAgent) {
        String responseBody = fetchPage();
        if (responseBody != null) {
            try {
                String regex = this.customPattern;
                if (regex == null) {
                    switch (this.manifestType) {
                        case 1:
                            // Type 1 looks for a URL paired with the itag; with itag 22 the
                            // pattern matches "itag":22,"url":"..." and captures the quoted URL.
                            regex = String.format(Locale.ENGLISH, "\"itag\":%s,\"url\":\"([^\"]+)\"", this.itag);
                            break;
                        case 5:
                            regex = "dashManifestUrl.*?(https:\\/\\/.*?)\"";
                            break;
                        default:
                            // Any type other than 1 or 5 searches for an HLS manifest URL.
                            regex = "hlsManifestUrl.*?(https:\\/\\/.*?)\"";
                            break;
                    }
                }
                String url = findMatch(responseBody, regex);
                if (url == null) {
                    // A second attempt on the unescaped body, used when the raw text gave no
                    // match.
                    url = findMatch(unescape(responseBody), regex);
                }

                if (url != null) {
                    try {
                        String response = unescape(url);
                        if (response != null) {
                            String resolved = fetchFinalUrl(response);
                            if (isValid(resolved)) {
                                return resolved;
                            }
                        }
                    } catch (Exception exception) {
                        Diagnostics.logMessage(
                                LogLevel.WARNING.low,
                                "TUYoutubeURLResolver",
                                "Ex during network call.",
                                exception
                        );
                    }
                }
            } catch (Exception exception) {
                Diagnostics.logMessage(
                        LogLevel.ERROR.low,
                        "TUYoutubeURLResolver",
                        "Error parsing Youtube link.",
                        exception
                );
            }
        }
        // Reached on a null page, no match, an invalid result or any caught exception;
        // responseBody may be null here.
        return fallbackResolve(context, uri, String.valueOf(this.manifestType), this.itag, responseBody, userAgent);
    }
}
