/*
 * Serializes and deserializes VideoResult through JSONObject. serialize builds a JSONObject from
 * what the result's own serialize returns. deserialize reads the shared base fields with
 * parseBase, then builds a Progress result when is_progress_result is true, or a Final result
 * otherwise. Any exception is rethrown unchanged through rethrow, so checked JSONExceptions escape
 * without being declared or wrapped.
 */
package app.telemetry;

import org.json.JSONObject;

public final class VideoMeasurementJsonCodec extends JsonCodec2<VideoResult> {
    @Override
    public final JSONObject serialize(VideoResult obj) {
        try {
            return new JSONObject(obj.serialize());
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public final VideoResult deserialize(JSONObject data) {
        try {
            VideoResult fullData;
            JSONObject jSONObject = (JSONObject) data;
            BaseMeasurementInfo baseMeasurementInfo = parseBase(jSONObject);
            // getBoolean throws when is_progress_result is missing, so every stored record must
            // carry this flag.
            if (jSONObject.getBoolean("is_progress_result")) {
                // A progress record needs only the playback position and the resource duration
                // beyond the base fields.
                fullData = new VideoResult.Progress(
                    baseMeasurementInfo.id,
                    baseMeasurementInfo.taskId,
                    baseMeasurementInfo.taskName,
                    baseMeasurementInfo.jobType,
                    baseMeasurementInfo.dataEndpoint,
                    baseMeasurementInfo.timeOfResult,
                    jSONObject.getLong("video_current_position"),
                    jSONObject.getLong("KEY_RESOURCE_DURATION"));
            } else {
                // Every get* key here is required, and a missing or mistyped one aborts the whole
                // parse. The opt* fields at the end default to an empty string or false when
                // absent. KEY_TIMEOUT_REASON is read as a double and narrowed to float. Argument
                // order must match the Final constructor.
                fullData = new VideoResult.Final(
                    baseMeasurementInfo.id,
                    baseMeasurementInfo.taskId,
                    baseMeasurementInfo.taskName,
                    baseMeasurementInfo.jobType,
                    baseMeasurementInfo.dataEndpoint,
                    baseMeasurementInfo.timeOfResult,
                    jSONObject.getLong("KEY_INITIALISATION_TIME"),
                    jSONObject.getLong("KEY_TIME_TO_FIRST_FRAME"),
                    jSONObject.getInt("KEY_BUFFERING_TIME"),
                    jSONObject.getLong("KEY_BUFFERING_COUNTER"),
                    jSONObject.getInt("KEY_SEEKING_TIME"),
                    jSONObject.getLong("KEY_SEEKING_COUNTER"),
                    jSONObject.getString("KEY_EVENTS"),
                    jSONObject.getString("KEY_TRAFFIC"),
                    jSONObject.getString("KEY_PLATFORM_TESTED"),
                    jSONObject.getString("KEY_INTERFACE_USED"),
                    jSONObject.getString("KEY_RESOURCE_USED"),
                    jSONObject.getLong("KEY_RESOURCE_DURATION"),
                    jSONObject.getBoolean("KEY_NETWORK_CHANGED"),
                    jSONObject.getString("KEY_REQUESTED_QUALITY"),
                    jSONObject.getBoolean("KEY_QUALITY_CHANGED"),
                    jSONObject.getString("KEY_HOST"),
                    jSONObject.getString("KEY_IP"),
                    jSONObject.getInt("KEY_TEST_DURATION"),
                    jSONObject.getInt("KEY_BITRATE"),
                    jSONObject.getString("KEY_MIME"),
                    jSONObject.getInt("KEY_VIDEO_WIDTH"),
                    jSONObject.getInt("KEY_VIDEO_HEIGHT"),
                    jSONObject.getString("KEY_CODEC"),
                    jSONObject.getInt("KEY_PROFILE"),
                    jSONObject.getInt("KEY_LEVEL"),
                    jSONObject.getDouble("KEY_INITIAL_BUFFER_TIME"),
                    jSONObject.getDouble("KEY_STALLING_RATIO"),
                    jSONObject.getDouble("KEY_VIDEO_PLAY_DURATION"),
                    jSONObject.getInt("KEY_VIDEO_RESOLUTION"),
                    jSONObject.getInt("KEY_VIDEO_CODE"),
                    jSONObject.getDouble("KEY_VIDEO_CODE_PROFILE"),
                    jSONObject.getString("KEY_BUFFERING_UPDATES"),
                    (float) jSONObject.getDouble("KEY_TIMEOUT_REASON"),
                    jSONObject.getLong("KEY_REQUESTED_VIDEO_LENGTH"),
                    jSONObject.getString("KEY_SCREEN_INFO"),
                    jSONObject.optString("EXOPLAYER_VERSION"),
                    jSONObject.optBoolean("EXOPLAYER_DASH_AVAILABLE"),
                    jSONObject.optString("EXOPLAYER_DASH_INFERRED_VERSION"),
                    jSONObject.optBoolean("EXOPLAYER_HLS_AVAILABLE"),
                    jSONObject.optString("EXOPLAYER_HLS_INFERRED_VERSION"),
                    jSONObject.optBoolean("KEY_IGNORE_SCREEN_RESOLUTION")
                );
            }
            return fullData;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Throws the given exception unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Generics are erased, so the cast to T checks nothing at runtime and the original
        // Throwable is thrown as is. The declared RuntimeException return never happens; callers
        // write throw rethrow(...) only to satisfy the compiler's flow analysis.
        throw (T) thrown;
    }
}
