package app.telemetry;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A page decoder that first takes the player response out of the page with the configured
 * pattern (its first group), then finds the link in it.
 */
public final class QueryDecoder extends PageDecoder {
    public final String playerResponseRegex;

    public QueryDecoder(String playerResponseRegex) {
        this.playerResponseRegex = playerResponseRegex;
    }

    @Override
    public String decode(String page, String quality, Media.Manifest manifest) {
        if (page == null || playerResponseRegex == null || playerResponseRegex.isEmpty()) {
            return null;
        }
        Matcher matcher = Pattern.compile(playerResponseRegex, Pattern.DOTALL).matcher(page);
        return matcher.find() ? super.decode(matcher.group(1), quality, manifest) : null;
    }
}
