/*
 * Builds a VideoConfig by laying a JSON object over a default VideoConfig: each top-level key that
 * is present replaces the matching default, and each absent key keeps it. The tests array is
 * parsed element by element through itemParser. The innertube_config and adaptive_streaming
 * sub-objects go to their own parsers, together with the matching default sub-config. A bad test
 * list is reported through itemParser.logger and becomes empty. A JSONException escaping any other
 * step is reported through logger, and defaultConfig is returned unchanged.
 */
package app.telemetry;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ConfigParser {
    /**
     * Turns each element of the tests array into a VideoConfigItem; its logger reports a failed
     * list.
     */
    public final ItemParser itemParser;
    public final ConfigSerializer youtubeConfigParser;
    public final AdaptiveConfigParser adaptiveConfigParser;
    /**
     * Reports an error when the whole parse fails and the defaults are returned.
     */
    public final AdaptiveSettings logger;

    public ConfigParser(ItemParser itemParser, ConfigSerializer youtubeConfigParser, AdaptiveConfigParser adaptiveConfigParser, AdaptiveSettings logger) {
        this.itemParser = itemParser;
        this.youtubeConfigParser = youtubeConfigParser;
        this.adaptiveConfigParser = adaptiveConfigParser;
        this.logger = logger;
    }

    /**
     * Returns defaultConfig itself, not a copy, when json is null or parsing fails; otherwise
     * returns a new VideoConfig that mixes overrides and defaults.
     */
    public final VideoConfig parseConfig(JSONObject json, VideoConfig defaultConfig) {

        if (json == null) return defaultConfig;

        try {
            // Keeps the JSONException handler below valid when no call here declares it
            if (false) {
                throw (JSONException) null;
            }
            // optJSONArray and optJSONObject return null when the key is missing or holds another
            // type, so such a value counts as absent, both here and in the sub-parsers.
            JSONArray testsJson = json.optJSONArray("tests");
            JSONObject innertudeConfigJson = json.optJSONObject("innertube_config");
            JSONObject adaptiveConfigJson = json.optJSONObject("adaptive_streaming");

            int bufferForPlaybackAfterRebufferMs = defaultConfig.bufferForPlaybackAfterRebufferMs;
            Integer tempInt = null;
            // Every scalar field follows this pattern: has() decides whether to override, and opt*
            // reads the value. A present key that isn't numeric reads as 0 instead of falling
            // back. For example, "min_buffer_ms": "abc" gives 0, while a numeric string such as
            // "15" gives 15.
            if (json.has("buffer_for_playback_after_rebuffer_ms")) {
                tempInt = json.optInt("buffer_for_playback_after_rebuffer_ms");
            }
            if (tempInt != null) bufferForPlaybackAfterRebufferMs = tempInt;

            int bufferForPlaybackMs = defaultConfig.bufferForPlaybackMs;
            tempInt = null;
            if (json.has("buffer_for_playback_ms")) {
                tempInt = json.optInt("buffer_for_playback_ms");
            }
            if (tempInt != null) bufferForPlaybackMs = tempInt;

            int maxBufferMs = defaultConfig.maxBufferMs;
            tempInt = null;
            if (json.has("max_buffer_ms")) {
                tempInt = json.optInt("max_buffer_ms");
            }
            if (tempInt != null) maxBufferMs = tempInt;

            int minBufferMs = defaultConfig.minBufferMs;
            tempInt = null;
            if (json.has("min_buffer_ms")) {
                tempInt = json.optInt("min_buffer_ms");
            }
            if (tempInt != null) minBufferMs = tempInt;

            long testLength = defaultConfig.testLength;

            // Long fields follow the same rule, so a present non-numeric test_length becomes 0.
            Long tempLong = null;
            if (json.has("test_length")) {
                tempLong = json.optLong("test_length");
            }
            if (tempLong != null) testLength = tempLong;

            long globalTimeoutMs = defaultConfig.globalTimeoutMs;

            tempLong = null;
            if (json.has("global_timeout_ms")) {
                tempLong = json.optLong("global_timeout_ms");
            }
            if (tempLong != null) globalTimeoutMs = tempLong;

            long initialisationTimeoutMs = defaultConfig.initialisationTimeoutMs;
            tempLong = null;
            if (json.has("initialisation_timeout_ms")) {
                tempLong = json.optLong("initialisation_timeout_ms");
            }
            if (tempLong != null) initialisationTimeoutMs = tempLong;

            long bufferingTimeoutMs = defaultConfig.bufferingTimeoutMs;
            tempLong = null;
            if (json.has("buffering_timeout_ms")) {
                tempLong = json.optLong("buffering_timeout_ms");
            }
            if (tempLong != null) bufferingTimeoutMs = tempLong;


            long seekingTimeoutMs = defaultConfig.seekingTimeoutMs;
            tempLong = null;
            if (json.has("seeking_timeout_ms")) {
                tempLong = json.optLong("seeking_timeout_ms");
            }
            if (tempLong != null) seekingTimeoutMs = tempLong;

            long videoInfoRequestTimeoutMs = defaultConfig.videoInfoRequestTimeoutMs;

            tempLong = null;
            if (json.has("information_request_timeout_ms")) {
                tempLong = json.optLong("information_request_timeout_ms");
            }
            if (tempLong != null) videoInfoRequestTimeoutMs = tempLong;

            // Starts as the default list and is replaced only when the tests key holds an array.
            List<VideoConfigItem> tests = defaultConfig.tests;

            if (testsJson != null) {
                try {
                    List<VideoConfigItem> parsedTests = new ArrayList<>();
                    // An empty array gives an empty list, which still replaces the default.
                    int length = testsJson.length();
                    for (int index = 0; index < length; index++) {
                        parsedTests.add(itemParser.parseItem(testsJson.getJSONObject(index)));
                    }
                    tests = parsedTests;
                } catch (JSONException e) {
                    // One bad element, such as a number where an object is expected, discards
                    // every item parsed so far and leaves an empty list, not the default. For
                    // example, [{...}, 5] gives [].
                    itemParser.logger.reportError();
                    tests = CollectionsKt.emptyList();
                }
            }

            String youtubeUrlFormat = defaultConfig.youtubeUrlFormat;
            String tempString = null;
            // Once the key exists its string is taken as stored, so an empty string replaces the
            // default too.
            if (json.has("youtube_url_format")) {
                tempString = json.optString("youtube_url_format");
            }
            if (tempString != null) youtubeUrlFormat = tempString;

            boolean useExoplayerAnalyticsListener = defaultConfig.useExoplayerAnalyticsListener;

            Boolean tempBoolean = null;
            // A present value that is neither a boolean nor the text "true" or "false" reads as
            // false.
            if (json.has("use_exoplayer_analytics_listener")) {
                tempBoolean = json.optBoolean("use_exoplayer_analytics_listener");
            }
            if (tempBoolean != null) useExoplayerAnalyticsListener = tempBoolean;


            int youtubeParserVersion = defaultConfig.youtubeParserVersion;
            tempInt = null;
            if (json.has("youtube_parser_version")) {
                tempInt = json.optInt("youtube_parser_version");
            }
            if (tempInt != null) youtubeParserVersion = tempInt;

            // Gets null when innertube_config is missing or not an object, together with the
            // default to fall back on.
            ConfigRecord youtubeConfig = youtubeConfigParser.fromJson(
                    innertudeConfigJson,
                    defaultConfig.innerTubeConfig
            );

            String youtubeConsentUrl = defaultConfig.youtubeConsentUrl;
            tempString = null;
            if (json.has("youtube_consent_url")) {
                tempString = json.optString("youtube_consent_url");
            }
            if (tempString != null) youtubeConsentUrl = tempString;

            String youtubePlayerResponseRegex = defaultConfig.youtubePlayerResponseRegex;
            tempString = null;
            if (json.has("youtube_player_response_regex")) {
                tempString = json.optString("youtube_player_response_regex");
            }
            if (tempString != null) youtubePlayerResponseRegex = tempString;

            String youtubeConsentFormParametersRegex = defaultConfig.youtubeConsentFormParamsRegex;
            tempString = null;
            if (json.has("youtube_consent_form_parameter_regex")) {
                tempString = json.optString("youtube_consent_form_parameter_regex");
            }
            if (tempString != null) youtubeConsentFormParametersRegex = tempString;

            AdaptiveConfig adaptiveConfig = adaptiveConfigParser.parse(
                    adaptiveConfigJson,
                    defaultConfig.adaptiveConfig
            );

            String remoteUrlEndpoint = defaultConfig.remoteUrlEndpoint;
            tempString = null;
            if (json.has("remote_url_endpoint")) {
                tempString = json.optString("remote_url_endpoint");
            }
            if (tempString != null) remoteUrlEndpoint = tempString;

            // Arguments are positional: tests comes after seekingTimeoutMs and before
            // videoInfoRequestTimeoutMs, even though it is parsed later, so any change here must
            // follow the constructor's order.
            return new VideoConfig(
                    bufferForPlaybackAfterRebufferMs,
                    bufferForPlaybackMs,
                    maxBufferMs,
                    minBufferMs,
                    testLength,
                    globalTimeoutMs,
                    initialisationTimeoutMs,
                    bufferingTimeoutMs,
                    seekingTimeoutMs,
                    tests,
                    videoInfoRequestTimeoutMs,
                    youtubeUrlFormat,
                    useExoplayerAnalyticsListener,
                    youtubeParserVersion,
                    youtubeConfig,
                    youtubeConsentUrl,
                    youtubePlayerResponseRegex,
                    youtubeConsentFormParametersRegex,
                    adaptiveConfig,
                    remoteUrlEndpoint
            );
        } catch (JSONException e) {
            json.toString();
            // Any JSONException escaping the steps above drops every override already read, and
            // the method yields defaultConfig.
            logger.reportError();
            return defaultConfig;
        }
    }

}
