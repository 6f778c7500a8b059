package app.telemetry;

/**
 * The one test item a video job picked, with the run's timeouts (milliseconds) and parser
 * settings, as the player reads them.
 */
public final class VideoSpec {
    public final int probability;
    public final String routine;
    public final String resource;
    public final String quality;
    public final long testLength;
    public final long globalTimeoutMs;
    public final long initialisationTimeoutMs;
    public final long bufferingTimeoutMs;
    public final long seekingTimeoutMs;
    public final long videoInfoRequestTimeoutMs;
    public final boolean useExoplayerAnalyticsListener;
    public final int youtubeParserVersion;
    public final Media.Manifest manifest;
    public final int ignoreDeviceScreenResolutionProbability;

    public VideoSpec(int probability, String routine, String resource, String quality, long testLength,
                     long globalTimeoutMs, long initialisationTimeoutMs, long bufferingTimeoutMs,
                     long seekingTimeoutMs, long videoInfoRequestTimeoutMs, boolean useExoplayerAnalyticsListener,
                     int youtubeParserVersion, Media.Manifest manifest, int ignoreDeviceScreenResolutionProbability) {
        this.probability = probability;
        this.routine = routine;
        this.resource = resource;
        this.quality = quality;
        this.testLength = testLength;
        this.globalTimeoutMs = globalTimeoutMs;
        this.initialisationTimeoutMs = initialisationTimeoutMs;
        this.bufferingTimeoutMs = bufferingTimeoutMs;
        this.seekingTimeoutMs = seekingTimeoutMs;
        this.videoInfoRequestTimeoutMs = videoInfoRequestTimeoutMs;
        this.useExoplayerAnalyticsListener = useExoplayerAnalyticsListener;
        this.youtubeParserVersion = youtubeParserVersion;
        this.manifest = manifest;
        this.ignoreDeviceScreenResolutionProbability = ignoreDeviceScreenResolutionProbability;
    }

    @Override
    public String toString() {
        return "VideoSpec(routine=" + routine + ", resource=" + resource + ", quality=" + quality + ", manifest=" + manifest + ')';
    }
}
