/*
 * Merges a JSON cell configuration over a fallback Config key by key. It returns the fallback
 * whole when the JSON is absent or a JSONException is caught, and reports the exception case
 * through the injected settings object.
 */
package app.telemetry;

import org.json.JSONException;
import org.json.JSONObject;

public final class CellTowerParser {
    public final AdaptiveSettings reporter;

    public CellTowerParser(AdaptiveSettings reporter) {
        this.reporter = reporter;
    }

    /**
     * Each of the three keys comes from rawConfig when present and from fallback otherwise. With
     * {"freshness_ms": 500} over a fallback of (1, 2, 3), the result is (1, 2, 500).
     */
    public final Config parseCellConfig(JSONObject rawConfig, Config fallback) {
        Config defaultConfig;
        if (rawConfig != null) {
            try {
                // keeps the JSONException handler valid for the compiler
                if (false) {
                    throw (JSONException) null;
                }
                // optLong yields 0 for a present value that isn't a number, so such a key becomes
                // 0 rather than the fallback value.
                Long minNrarfcn = rawConfig.has("nr_cell_min_nrarfcn") ? rawConfig.optLong("nr_cell_min_nrarfcn") : null;
                long mergeMinNrarfcn = minNrarfcn != null ? minNrarfcn : fallback.minNrarfcn;

                Long maxNrarfcn2 = rawConfig.has("nr_cell_max_nrarfcn") ? rawConfig.optLong("nr_cell_max_nrarfcn") : null;
                long mergedMaxNrarfcn = maxNrarfcn2 != null ? maxNrarfcn2 : fallback.maxNrarfcn;

                Long freshnessMs = rawConfig.has("freshness_ms") ? rawConfig.optLong("freshness_ms") : null;
                long mergedFreshnessMs = freshnessMs != null ? freshnessMs : fallback.freshnessMs;

                defaultConfig = new Config(mergeMinNrarfcn, mergedMaxNrarfcn, mergedFreshnessMs);
            } catch (JSONException e) {
                reporter.reportError();
                defaultConfig = fallback;
            }
        } else {
            defaultConfig = fallback;
        }
        return defaultConfig;
    }
}
