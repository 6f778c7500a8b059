/*
 * Applies the inherited field parsing to one substring taken out by the regex, or to an empty
 * string when the input is null or does not match.
 */
package app.telemetry;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class RegexParser extends FieldParser {
    public final Pattern pattern;

    public RegexParser(String pattern) {
        // The pattern needs at least one group, or group(1) throws.
        this.pattern = Pattern.compile(pattern);
    }

    @Override
    public HashMap<Integer, String> parse(String input) {
        String value = "";
        if (input != null) {
            // only the first capture group of the first match is parsed
            Matcher matcher = pattern.matcher(input);
            if (matcher.find()) {
                value = matcher.group(1);
            }
        }
        return super.parse(value);
    }
}
