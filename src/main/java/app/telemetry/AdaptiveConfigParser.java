package app.telemetry;

import org.json.JSONObject;

/**
 * Reads the adaptive-streaming settings: each key present overrides the matching field of the
 * given settings, absent keys keep them; a null JSON object returns them unchanged.
 */
public final class AdaptiveConfigParser {
    public final AdaptiveConfig parse(JSONObject json, AdaptiveConfig d) {
        if (json == null) return d;
        return new AdaptiveConfig(
                json.optInt("min_duration_for_quality_increase_ms", d.minDurationForQualityIncreaseMs),
                json.optInt("max_duration_for_quality_decrease_ms", d.maxDurationForQualityDecreaseMs),
                json.optInt("min_duration_to_retain_after_discard_ms", d.minDurationToRetainAfterDiscardMs),
                (float) json.optDouble("bandwidth_fraction", d.bandwidthFraction),
                json.optLong("initial_bitrate_estimate", d.initialBitrateEstimate),
                json.optInt("sliding_window_max_weight", d.slidingWindowMaxWeight),
                json.optInt("bandwidth_override", d.bandwidthOverride),
                json.optLong("initial_bitrate_estimate_wifi", d.initialBitrateEstimateWifi),
                json.optLong("initial_bitrate_estimate_2g", d.initialBitrateEstimate2G),
                json.optLong("initial_bitrate_estimate_3g", d.initialBitrateEstimate3G),
                json.optLong("initial_bitrate_estimate_lte", d.initialBitrateEstimateLte),
                json.optLong("initial_bitrate_estimate_5g", d.initialBitrateEstimate5G),
                json.optLong("initial_bitrate_estimate_5g_nsa", d.initialBitrateEstimate5GNsa),
                json.optLong("initial_bitrate_estimate_5g_sa", d.initialBitrateEstimate5GSa),
                json.optLong("initial_bitrate_estimate_5g_mmwave", d.initialBitrateEstimate5GMmWave),
                json.optLong("live_target_offset_ms", d.liveTargetOffsetMs),
                json.optLong("live_min_offset_ms", d.liveMinOffsetMs),
                json.optLong("live_max_offset_ms", d.liveMaxOffsetMs),
                json.optBoolean("ignore_device_screen_resolution", d.ignoreDeviceScreenResolution),
                (float) json.optDouble("live_min_playback_speed", d.liveMinPlaybackSpeed),
                (float) json.optDouble("live_max_playback_speed", d.liveMaxPlaybackSpeed));
    }
}
