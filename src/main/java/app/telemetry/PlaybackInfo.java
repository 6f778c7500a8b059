package app.telemetry;

/**
 * What the player measured in one video test, handed to its playback listener when the player is
 * released. Times are milliseconds; -1 marks a time or count never measured.
 */
public final class PlaybackInfo {
    public long positionMs;
    public long loadTimeMs = -1L;
    public long firstFrameMs = -1L;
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
    public int width = -1;
    public int height = -1;
    public String errorCode;
    public int bufferedFrames;
    public int droppedFrames;
    public String stallReason;
    public int qualityChanges;
    public int abrSwitches;
    public String playerVersion;
    public boolean isAutoPlayed;
    public BitrateStats bitrateStats;
    public float frameRate = -1f;
    public long bytesLoaded;
    public boolean hasSubtitles;
    public String videoId;
}
