package app.telemetry;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a consent form's parameters out of a page: each match of the configured pattern gives a
 * name (its first group) and a value (its second).
 */
public final class WebKeys {
    public final String formParamsRegex;

    public WebKeys(String formParamsRegex) {
        this.formParamsRegex = formParamsRegex;
    }

    public Map<String, String> find(String page) {
        Map<String, String> params = new LinkedHashMap<>();
        if (page == null || formParamsRegex == null || formParamsRegex.isEmpty()) {
            return params;
        }
        Matcher matcher = Pattern.compile(formParamsRegex).matcher(page);
        while (matcher.find()) {
            if (matcher.groupCount() >= 2) {
                params.put(matcher.group(1), matcher.group(2));
            }
        }
        return params;
    }
}
