package app.telemetry;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a video page's stream formats into a map of itag to stream link: one entry for each
 * "itag":N,"url":"..." pair in the text, the pair YoutubeUrlResolver looks for one itag at a time.
 * Links are kept as they stand in the text; null text or text without a pair gives an empty map.
 */
public class FieldParser {
    private static final Pattern FORMAT = Pattern.compile("\"itag\":(\\d+),\"url\":\"([^\"]+)\"");

    public HashMap<Integer, String> parse(String input) {
        HashMap<Integer, String> links = new HashMap<>();
        if (input != null) {
            Matcher matcher = FORMAT.matcher(input);
            while (matcher.find()) {
                links.put(Integer.valueOf(matcher.group(1)), matcher.group(2));
            }
        }
        return links;
    }
}
