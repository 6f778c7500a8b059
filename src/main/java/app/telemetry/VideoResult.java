package app.telemetry;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The video job's results: its progress while the video plays, and its final result with what the
 * player measured (times in milliseconds, bitrates as the job computes them) and which player
 * libraries were present.
 */
public final class VideoResult {
    /** Where playback stands: its position and the test's length, in milliseconds. */
    public static final class Progress extends CommonJobResult {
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
            json.put("VIDEO_POSITION", positionMs);
            json.put("VIDEO_DURATION", durationMs);
        }
    }

    public static final class Final extends CommonJobResult {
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
            json.put("VIDEO_LOAD_TIME", loadTimeMs);
            json.put("VIDEO_FIRST_FRAME_TIME", firstFrameMs);
            json.put("VIDEO_REBUFFER_COUNT", rebufferCount);
            json.put("VIDEO_REBUFFER_TIME", rebufferTimeMs);
            json.put("VIDEO_SEEK_COUNT", seekCount);
            json.put("VIDEO_SEEK_TIME", seekTimeMs);
            json.put("CLIENT_METADATA", metadata);
            json.put("VIDEO_CODEC", videoCodec);
            json.put("VIDEO_PROTOCOL", streamingProtocol);
            json.put("VIDEO_MANIFEST_URL", manifestUrl);
            json.put("VIDEO_HOST", cdnHost);
            json.put("VIDEO_POSITION", positionMs);
            json.put("VIDEO_IS_LIVE", isLive);
            json.put("VIDEO_ID", videoId);
            json.put("VIDEO_HAS_SUBTITLES", hasSubtitles);
            json.put("VIDEO_DRM_LICENSE_URL", drmLicenseUrl);
            json.put("VIDEO_DRM_SCHEME", drmScheme);
            json.put("VIDEO_WIDTH", width);
            json.put("VIDEO_HEIGHT", height);
            json.put("VIDEO_ERROR", errorCode);
            json.put("VIDEO_DROPPED_FRAMES", droppedFrames);
            json.put("VIDEO_BUFFERED_FRAMES", bufferedFrames);
            json.put("VIDEO_STALL_REASON", stallReason);
            json.put("VIDEO_QUALITY_CHANGES", qualityChanges);
            json.put("VIDEO_ABR_SWITCHES", abrSwitches);
            json.put("VIDEO_MAX_BITRATE", maxBitrate);
            json.put("VIDEO_MEAN_THROUGHPUT", meanThroughputKbps);
            json.put("VIDEO_MIN_THROUGHPUT", minThroughput);
            json.put("VIDEO_SURFACE_WIDTH", surfaceWidth);
            json.put("VIDEO_SURFACE_HEIGHT", surfaceHeight);
            json.put("VIDEO_BITRATE", bitrateKbps);
            json.put("VIDEO_AUDIO_CODEC", audioCodec);
            json.put("VIDEO_FRAME_RATE", (double) frameRate);
            json.put("VIDEO_BYTES_LOADED", bytesLoaded);
            json.put("VIDEO_PLAYER_VERSION", playerVersion);
            json.put("VIDEO_EXOPLAYER", exoPlayerClass);
            json.put("VIDEO_DASH_AVAILABLE", dashAvailable);
            json.put("VIDEO_LIBRARY_VERSION", libraryVersion);
            json.put("VIDEO_HLS_AVAILABLE", hlsAvailable);
            json.put("VIDEO_LIBRARY_NAME", libraryName);
            json.put("VIDEO_AUTOPLAYED", isAutoPlayed);
        }
    }
}
