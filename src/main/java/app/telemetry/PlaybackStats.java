package app.telemetry;

/**
 * The video job's copy of the player's measurements, from which its final result is built; the
 * bitrate fields come from the player's bitrate statistics.
 */
public final class PlaybackStats {
    public long positionMs;
    public long loadTimeMs;
    public long firstFrameMs;
    public String videoCodec;
    public String audioCodec;
    public boolean isLive;
    public long rebufferTimeMs;
    public int rebufferCount;
    public long seekTimeMs;
    public int seekCount;
    public String streamingProtocol;
    public String cdnHost;
    public String manifestUrl;
    public String drmScheme;
    public String drmLicenseUrl;
    public int width;
    public int height;
    public String errorCode;
    public int bufferedFrames;
    public int droppedFrames;
    public String stallReason;
    public int qualityChanges;
    public int abrSwitches;
    public String playerVersion;
    public boolean isAutoPlayed;
    public double maxBitrateKbps;
    public double meanThroughputKbps;
    public double minThroughputKbps;
    public int surfaceWidth;
    public int surfaceHeight;
    public double bitrateKbps;
    public float frameRate;
    public long bytesLoaded;
    public boolean hasSubtitles;
    public String videoId;

    @Override
    public String toString() {
        return "PlaybackStats(loadTimeMs=" + loadTimeMs + ", firstFrameMs=" + firstFrameMs + ", rebufferCount="
                + rebufferCount + ", rebufferTimeMs=" + rebufferTimeMs + ", bitrateKbps=" + bitrateKbps
                + ", meanThroughputKbps=" + meanThroughputKbps + ", bytesLoaded=" + bytesLoaded
                + ", errorCode=" + errorCode + ')';
    }
}
