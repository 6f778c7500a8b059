package app.telemetry;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The video job's results: its progress while the video plays, and its final result with what the
 * player measured (times in milliseconds, bitrates as the job computes them) and which player
 * libraries were present. Both are stored as the JSON text serialize() gives, which
 * VideoMeasurementJsonCodec reads back.
 */
public abstract class VideoResult extends CommonJobResult {
    protected VideoResult(long id, long taskId, String taskName, String jobType, String dataEndpoint, long timeOfResult) {
        super(id, taskId, taskName, jobType, dataEndpoint, timeOfResult);
    }

    /** The stored form: the report JSON (common fields, then the result's own) with is_progress_result. */
    public final String serialize() throws JSONException {
        return toJson().put("is_progress_result", this instanceof Progress).toString();
    }

    /** This result under another id. */
    public final VideoResult copy(long id) throws JSONException {
        JSONObject json = new JSONObject(serialize());
        json.put("id", id);
        return new VideoMeasurementJsonCodec().deserialize(json);
    }

    /** Where playback stands: its position and the test's length, in milliseconds. */
    public static final class Progress extends VideoResult {
        public final long positionMs;
        public final long durationMs;

        public Progress(long id, long taskId, String taskName, String jobType, String dataEndpoint, long timeOfResult,
                        long positionMs, long durationMs) {
            super(id, taskId, taskName, jobType, dataEndpoint, timeOfResult);
            this.positionMs = positionMs;
            this.durationMs = durationMs;
        }

        @Override
        public void writeTo(JSONObject json) throws JSONException {
            json.put("video_current_position", positionMs).put("KEY_RESOURCE_DURATION", durationMs);
        }
    }

    public static final class Final extends VideoResult {
        public final long loadTimeMs;
        public final long firstFrameMs;
        public final int rebufferCount;
        public final long rebufferTimeMs;
        public final int seekCount;
        public final long seekTimeMs;
        public final String metadata;
        public final String videoCodec;
        public final String streamingProtocol;
        public final String manifestUrl;
        public final String cdnHost;
        public final long positionMs;
        public final boolean isLive;
        public final String videoId;
        public final boolean hasSubtitles;
        public final String drmLicenseUrl;
        public final String drmScheme;
        public final int width;
        public final int height;
        public final String errorCode;
        public final int droppedFrames;
        public final int bufferedFrames;
        public final String stallReason;
        public final int qualityChanges;
        public final int abrSwitches;
        public final double maxBitrate;
        public final double meanThroughputKbps;
        public final double minThroughput;
        public final int surfaceWidth;
        public final int surfaceHeight;
        public final double bitrateKbps;
        public final String audioCodec;
        public final float frameRate;
        public final long bytesLoaded;
        public final String playerVersion;
        public final String exoPlayerClass;
        public final boolean dashAvailable;
        public final String libraryVersion;
        public final boolean hlsAvailable;
        public final String libraryName;
        public final boolean isAutoPlayed;

        public Final(long id, long taskId, String taskName, String jobType, String dataEndpoint, long timeOfResult,
                     long loadTimeMs,
                     long firstFrameMs,
                     int rebufferCount,
                     long rebufferTimeMs,
                     int seekCount,
                     long seekTimeMs,
                     String metadata,
                     String videoCodec,
                     String streamingProtocol,
                     String manifestUrl,
                     String cdnHost,
                     long positionMs,
                     boolean isLive,
                     String videoId,
                     boolean hasSubtitles,
                     String drmLicenseUrl,
                     String drmScheme,
                     int width,
                     int height,
                     String errorCode,
                     int droppedFrames,
                     int bufferedFrames,
                     String stallReason,
                     int qualityChanges,
                     int abrSwitches,
                     double maxBitrate,
                     double meanThroughputKbps,
                     double minThroughput,
                     int surfaceWidth,
                     int surfaceHeight,
                     double bitrateKbps,
                     String audioCodec,
                     float frameRate,
                     long bytesLoaded,
                     String playerVersion,
                     String exoPlayerClass,
                     boolean dashAvailable,
                     String libraryVersion,
                     boolean hlsAvailable,
                     String libraryName,
                     boolean isAutoPlayed) {
            super(id, taskId, taskName, jobType, dataEndpoint, timeOfResult);
            this.loadTimeMs = loadTimeMs;
            this.firstFrameMs = firstFrameMs;
            this.rebufferCount = rebufferCount;
            this.rebufferTimeMs = rebufferTimeMs;
            this.seekCount = seekCount;
            this.seekTimeMs = seekTimeMs;
            this.metadata = metadata;
            this.videoCodec = videoCodec;
            this.streamingProtocol = streamingProtocol;
            this.manifestUrl = manifestUrl;
            this.cdnHost = cdnHost;
            this.positionMs = positionMs;
            this.isLive = isLive;
            this.videoId = videoId;
            this.hasSubtitles = hasSubtitles;
            this.drmLicenseUrl = drmLicenseUrl;
            this.drmScheme = drmScheme;
            this.width = width;
            this.height = height;
            this.errorCode = errorCode;
            this.droppedFrames = droppedFrames;
            this.bufferedFrames = bufferedFrames;
            this.stallReason = stallReason;
            this.qualityChanges = qualityChanges;
            this.abrSwitches = abrSwitches;
            this.maxBitrate = maxBitrate;
            this.meanThroughputKbps = meanThroughputKbps;
            this.minThroughput = minThroughput;
            this.surfaceWidth = surfaceWidth;
            this.surfaceHeight = surfaceHeight;
            this.bitrateKbps = bitrateKbps;
            this.audioCodec = audioCodec;
            this.frameRate = frameRate;
            this.bytesLoaded = bytesLoaded;
            this.playerVersion = playerVersion;
            this.exoPlayerClass = exoPlayerClass;
            this.dashAvailable = dashAvailable;
            this.libraryVersion = libraryVersion;
            this.hlsAvailable = hlsAvailable;
            this.libraryName = libraryName;
            this.isAutoPlayed = isAutoPlayed;
        }

        @Override
        public void writeTo(JSONObject json) throws JSONException {
            json.put("KEY_INITIALISATION_TIME", loadTimeMs);
            json.put("KEY_TIME_TO_FIRST_FRAME", firstFrameMs);
            json.put("KEY_BUFFERING_TIME", rebufferCount);
            json.put("KEY_BUFFERING_COUNTER", rebufferTimeMs);
            json.put("KEY_SEEKING_TIME", seekCount);
            json.put("KEY_SEEKING_COUNTER", seekTimeMs);
            json.put("KEY_EVENTS", metadata);
            json.put("KEY_TRAFFIC", videoCodec);
            json.put("KEY_PLATFORM_TESTED", streamingProtocol);
            json.put("KEY_INTERFACE_USED", manifestUrl);
            json.put("KEY_RESOURCE_USED", cdnHost);
            json.put("KEY_RESOURCE_DURATION", positionMs);
            json.put("KEY_NETWORK_CHANGED", isLive);
            json.put("KEY_REQUESTED_QUALITY", videoId);
            json.put("KEY_QUALITY_CHANGED", hasSubtitles);
            json.put("KEY_HOST", drmLicenseUrl);
            json.put("KEY_IP", drmScheme);
            json.put("KEY_TEST_DURATION", width);
            json.put("KEY_BITRATE", height);
            json.put("KEY_MIME", errorCode);
            json.put("KEY_VIDEO_WIDTH", droppedFrames);
            json.put("KEY_VIDEO_HEIGHT", bufferedFrames);
            json.put("KEY_CODEC", stallReason);
            json.put("KEY_PROFILE", qualityChanges);
            json.put("KEY_LEVEL", abrSwitches);
            json.put("KEY_INITIAL_BUFFER_TIME", maxBitrate);
            json.put("KEY_STALLING_RATIO", meanThroughputKbps);
            json.put("KEY_VIDEO_PLAY_DURATION", minThroughput);
            json.put("KEY_VIDEO_RESOLUTION", surfaceWidth);
            json.put("KEY_VIDEO_CODE", surfaceHeight);
            json.put("KEY_VIDEO_CODE_PROFILE", bitrateKbps);
            json.put("KEY_BUFFERING_UPDATES", audioCodec);
            json.put("KEY_TIMEOUT_REASON", (double) frameRate);
            json.put("KEY_REQUESTED_VIDEO_LENGTH", bytesLoaded);
            json.put("KEY_SCREEN_INFO", playerVersion);
            json.put("EXOPLAYER_VERSION", exoPlayerClass);
            json.put("EXOPLAYER_DASH_AVAILABLE", dashAvailable);
            json.put("EXOPLAYER_DASH_INFERRED_VERSION", libraryVersion);
            json.put("EXOPLAYER_HLS_AVAILABLE", hlsAvailable);
            json.put("EXOPLAYER_HLS_INFERRED_VERSION", libraryName);
            json.put("KEY_IGNORE_SCREEN_RESOLUTION", isAutoPlayed);
        }
    }
}
