package app.telemetry;

/**
 * One run of a video test: the player, where its stream is found (platform, resource, URL format
 * and the page fetchers) and how long it plays (milliseconds).
 */
public final class PlaybackSession {
    public final Player player;
    public final VideoPlatforms.Platform platform;
    public final String resource;
    public final String urlFormat;
    public final PageFetcher pageFetcher;
    public final long durationMs;
    public final RemotePageFetcher remotePageFetcher;

    public PlaybackSession(Player player, VideoPlatforms.Platform platform, String resource, String urlFormat,
                           PageFetcher pageFetcher, long durationMs, RemotePageFetcher remotePageFetcher) {
        this.player = player;
        this.platform = platform;
        this.resource = resource;
        this.urlFormat = urlFormat;
        this.pageFetcher = pageFetcher;
        this.durationMs = durationMs;
        this.remotePageFetcher = remotePageFetcher;
    }
}
