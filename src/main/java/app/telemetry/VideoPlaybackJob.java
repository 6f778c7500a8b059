/*
 * Runs one video playback test and turns what the player reports into a result for the job
 * framework. start picks a weighted-random test from the video config and works out the platform
 * from its routine. It then builds the page fetchers and an ExoPlayerAdapter, resolves the stream
 * URL, starts playback and blocks on readyLatch. The latch is released by onPlaybackInfo, which
 * stores the metrics snapshot, or by stop. After it opens, start calls finish and reportMetrics,
 * which sends a final result when metrics exist and fails the task when they do not. onProgress
 * forwards partial results until stopped is set.
 */
package app.telemetry;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.BandwidthMeter;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadFactory;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;

/**
 * Acts both as the player's listener and as a task callback; the anonymous eventListener built in
 * the constructor is what writes playbackStatus and metrics.
 */
public final class VideoPlaybackJob extends BaseJob implements Player.Listener, TaskCallback {
    public final AdapterFactory adapterFactory;
    public final BandwidthMeter bandwidthMeter;
    public final ElapsedClock clock;
    public final DependencyChecker featureFlags;
    public final ConnectivityInfo connectionFactory;
    public final ConfigHolder3 drmConfig;
    public final Environment environment;
    public final PlaybackEventListener eventListener;
    public final NetworkStatusProvider appContext;
    public final LibraryChecker libraryChecker;
    public final LoadControl loadControl;
    public final PlayerConfig playerConfig;
    public final Reporter reporter;
    public final Storage storage;
    public final ServiceFlags serviceFlags;
    public final TimeoutConfig timeoutConfig;
    public final TrackSelector trackSelector;
    /**
     * Session created in start; it is null before that, so stop, reportMetrics and onProgress each
     * check it before touching its player.
     */
    public PlaybackSession job;
    /**
     * One-shot gate that start waits on; only onPlaybackInfo and stop count it down, and once it
     * reaches zero any later await returns at once.
     */
    public final CountDownLatch readyLatch = new CountDownLatch(1);
    /**
     * Snapshot of the latest PlaybackInfo; it stays null when the player never reported one, which
     * sends reportMetrics down its failure path.
     */
    public PlaybackStats metrics;
    /**
     * Latest status from onStatusChanged; it reads "unknown" until the player reports one, and it
     * is only sent, as an event, when no metrics arrived.
     */
    public String playbackStatus = "unknown";
    /**
     * Serves both as the result type passed to listeners and as the value of getResponseType.
     */
    public final String jobType = "VIDEO";
    public final String jobName = "VideoJob";

    @Override
    public void onComplete() {
        // Setting stopped makes onProgress drop any later progress callbacks.
        stopped = true;
    }

    @Override
    public void onResult(String str, TraceEvent.Attribute[] attributeArr) {
        // The attributes are dropped; only the string is reported.
        reportEvent(str);
    }

    @Override
    public void onFailure(Exception e) {
        Objects.toString(e);
        // Reports the failure under the current task id and name; the exception itself is not
        // passed on.
        fail(taskId, taskName);
    }

    public VideoPlaybackJob(Environment environment,
                            Reporter reporter,
                            ElapsedClock clock,
                            Storage storage,
                            JobDataSource id,
                            ConnectivityInfo connectivityInfo,
                            BandwidthMeter bandwidthMeter,
                            LibraryChecker libraryChecker,
                            TrackSelector trackSelector,
                            LoadControl loadControl,
                            ConfigHolder3 drmConfig,
                            PlayerConfig playerConfig,
                            AdapterFactory adapterFactory,
                            TimeoutConfig timeoutConfig,
                            DependencyChecker featureFlags,
                            ServiceFlags serviceFlags,
                            NetworkStatusProvider networkStatusProvider,
                            JobStateStore lifecycle,
                            JobConfigProvider executor,
                            NetworkInfoProvider notifier,
                            JobResultMapper tracker) {
        // The clock goes both to the base job and to this class's own field, which start hands to
        // the ExoPlayerAdapter.
        super(id, executor, clock, notifier, lifecycle, tracker);
        this.environment = environment;
        this.reporter = reporter;
        this.clock = clock;
        this.storage = storage;
        this.connectionFactory = connectivityInfo;
        this.bandwidthMeter = bandwidthMeter;
        this.libraryChecker = libraryChecker;
        this.trackSelector = trackSelector;
        this.loadControl = loadControl;
        this.drmConfig = drmConfig;
        this.playerConfig = playerConfig;
        this.adapterFactory = adapterFactory;
        this.timeoutConfig = timeoutConfig;
        this.featureFlags = featureFlags;
        this.serviceFlags = serviceFlags;
        this.appContext = networkStatusProvider;
        // Bridges player callbacks into this job's state: status, playback info and progress have
        // an effect, while the remaining callbacks do nothing here.
        this.eventListener = new PlaybackEventListener() {
            @Override
            public void onStatusChanged(String status) {
                playbackStatus = status;
            }

            @Override
            public void onPlaybackInfo(PlaybackInfo playbackInfo) {
                VideoPlaybackJob videoPlaybackJob = VideoPlaybackJob.this;
                // A fresh PlaybackStats is built on every call, so a later report replaces the
                // earlier snapshot as a whole instead of merging into it.
                PlaybackStats playbackStats = new PlaybackStats();
                playbackStats.positionMs = playbackInfo.positionMs;
                playbackStats.loadTimeMs = playbackInfo.loadTimeMs;
                playbackStats.firstFrameMs = playbackInfo.firstFrameMs;
                playbackStats.videoCodec = playbackInfo.videoCodec;
                playbackStats.audioCodec = playbackInfo.audioCodec;
                playbackStats.isLive = playbackInfo.isLive;
                playbackStats.rebufferTimeMs = playbackInfo.rebufferTimeMs;
                playbackStats.rebufferCount = playbackInfo.rebufferCount;
                playbackStats.seekTimeMs = playbackInfo.seekTimeMs;
                playbackStats.seekCount = playbackInfo.seekCount;
                playbackStats.streamingProtocol = playbackInfo.streamingProtocol;
                playbackStats.cdnHost = playbackInfo.cdnHost;
                playbackStats.manifestUrl = playbackInfo.manifestUrl;
                playbackStats.drmScheme = playbackInfo.drmScheme;
                playbackStats.drmLicenseUrl = playbackInfo.drmLicenseUrl;
                playbackStats.width = playbackInfo.width;
                playbackStats.height = playbackInfo.height;
                playbackStats.errorCode = playbackInfo.errorCode;
                playbackStats.bufferedFrames = playbackInfo.bufferedFrames;
                playbackStats.droppedFrames = playbackInfo.droppedFrames;
                playbackStats.stallReason = playbackInfo.stallReason;
                playbackStats.qualityChanges = playbackInfo.qualityChanges;
                playbackStats.abrSwitches = playbackInfo.abrSwitches;
                playbackStats.playerVersion = playbackInfo.playerVersion;
                playbackStats.isAutoPlayed = playbackInfo.isAutoPlayed;
                BitrateStats bitrateStats = playbackInfo.bitrateStats;
                // Bitrate, throughput and surface-size fields are copied only when the info
                // carries bitrate stats; otherwise they keep whatever a new PlaybackStats starts
                // with.
                if (bitrateStats != null) {
                    playbackStats.maxBitrateKbps = bitrateStats.maxBitrateKbps;
                    playbackStats.meanThroughputKbps = bitrateStats.meanThroughputKbps;
                    playbackStats.minThroughputKbps = bitrateStats.minThroughputKbps;
                    playbackStats.surfaceWidth = bitrateStats.surfaceWidth;
                    playbackStats.surfaceHeight = bitrateStats.surfaceHeight;
                    playbackStats.bitrateKbps = bitrateStats.bitrateKbps;
                }
                playbackStats.frameRate = playbackInfo.frameRate;
                playbackStats.bytesLoaded = playbackInfo.bytesLoaded;
                playbackStats.hasSubtitles = playbackInfo.hasSubtitles;
                playbackStats.videoId = playbackInfo.videoId;
                // metrics is assigned before countDown, and countDown happens-before the return
                // from await, so start sees the snapshot when it calls reportMetrics.
                videoPlaybackJob.metrics = playbackStats;
                Objects.toString(VideoPlaybackJob.this.metrics);
                VideoPlaybackJob.this.readyLatch.countDown();
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onBuffering() {
            }

            @Override
            public void onError(Media.Error error) {
                Objects.toString(error);
            }

            @Override
            public void onEnd() {
            }

            @Override
            public void onReady() {
            }

            @Override
            public void onPause() {
            }

            @Override
            public void onStop() {
            }

            @Override
            public void onPrepared() {
            }

            @Override
            public void onProgress(long j) {
                VideoPlaybackJob videoPlaybackJob = VideoPlaybackJob.this;
                // Once stopped is set, for example by onComplete, progress is dropped.
                if (videoPlaybackJob.stopped) {
                    return;
                }
                ResultListener resultListener = videoPlaybackJob.resultListener;
                if (resultListener != null) {
                    String type = videoPlaybackJob.jobType;
                    long elapsed = videoPlaybackJob.resultId();
                    long startTime = videoPlaybackJob.taskId;
                    String tag = videoPlaybackJob.taskName();
                    String sessionId = videoPlaybackJob.dataEndpoint;
                    long currentTimeMillis = System.currentTimeMillis();
                    PlaybackSession session = videoPlaybackJob.job;
                    // The partial result pairs the progress value j with the session's duration,
                    // or with 0 when no session exists yet.
                    long duration = session != null ? session.durationMs : 0L;
                    resultListener.onPartialResult(type, new VideoResult.Progress(elapsed, startTime, tag, "VIDEO", sessionId, currentTimeMillis, j, duration));
                }
            }
        };
    }

    @Override
    public void stop(long j, String str) {
        Player player;
        PlaybackSession playbackSession = job;
        // The player is cancelled before reportMetrics detaches its listeners and builds the
        // result.
        if (playbackSession != null && (player = playbackSession.player) != null) {
            player.cancel();
        }
        reportMetrics();
        super.stop(j, str);
        // Counting down last releases start from its await; start then goes on to call finish and
        // reportMetrics itself.
        readyLatch.countDown();
    }

    public final void reportMetrics() {
        Player player;
        Player player2;
        PlaybackSession playbackSession = job;
        // Both listeners are cleared first, so late player callbacks are not routed into this job
        // while the result is being built.
        if (playbackSession != null && (player2 = playbackSession.player) != null) {
            player2.eventListener = null;
        }
        if (playbackSession != null && (player = playbackSession.player) != null) {
            player.listener = null;
        }
        PlaybackStats playbackStats = metrics;
        // No metrics means playback info never arrived. The last status is reported as an event,
        // only when a result listener is set, and the task is failed instead of producing a final
        // result.
        if (playbackStats == null) {
            long j = taskId;
            String tag = taskName();
            ResultListener resultListener = this.resultListener;
            if (resultListener != null) {
                reportEvent(playbackStatus);
            }
            super.fail(j, tag);
            return;
        }
        long elapsed = resultId();
        long start = taskId;
        String tag = taskName();
        String session = dataEndpoint;
        long currentTimeMillis = System.currentTimeMillis();
        // Max bitrate and min throughput are multiplied by 1000 while mean throughput and bitrate
        // pass unchanged; for example maxBitrateKbps 2500 becomes 2500000.0. The trailing
        // arguments record the ExoPlayer service name, DASH and HLS availability, and the library
        // version and hash.
        VideoResult.Final result = new VideoResult.Final(
                elapsed, start, tag, jobType, session, currentTimeMillis,
                playbackStats.loadTimeMs,
                playbackStats.firstFrameMs,
                playbackStats.rebufferCount,
                playbackStats.rebufferTimeMs,
                playbackStats.seekCount,
                playbackStats.seekTimeMs,
                metadataProvider.metadata(),
                playbackStats.videoCodec,
                playbackStats.streamingProtocol,
                playbackStats.manifestUrl, playbackStats.cdnHost,
                playbackStats.positionMs,
                playbackStats.isLive,
                playbackStats.videoId,
                playbackStats.hasSubtitles,
                playbackStats.drmLicenseUrl,
                playbackStats.drmScheme,
                playbackStats.width,
                playbackStats.height,
                playbackStats.errorCode,
                playbackStats.droppedFrames,
                playbackStats.bufferedFrames,
                playbackStats.stallReason,
                playbackStats.qualityChanges,
                playbackStats.abrSwitches,
                playbackStats.maxBitrateKbps * 1000.0d,
                playbackStats.meanThroughputKbps,
                playbackStats.minThroughputKbps * 1000.0d,
                playbackStats.surfaceWidth,
                playbackStats.surfaceHeight,
                playbackStats.bitrateKbps,
                playbackStats.audioCodec,
                playbackStats.frameRate,
                playbackStats.bytesLoaded,
                playbackStats.playerVersion,
                serviceFlags.getServiceName(SdkDependency.EXOPLAYER),
                featureFlags.isDependencyAvailable(SdkDependency.EXOPLAYER_DASH),
                libraryChecker.getVersion(),
                featureFlags.isDependencyAvailable(SdkDependency.EXOPLAYER_HLS),
                libraryChecker.getHash(),
                playbackStats.isAutoPlayed);
        // The DRM license URL and scheme are stored under the task id before the result goes out,
        // and they are stored even when no result listener is set.
        this.storage.storeLicenseUrl(this.taskId, playbackStats.drmLicenseUrl);
        this.storage.storeDrmScheme(this.taskId, playbackStats.drmScheme);
        ResultListener resultListener2 = this.resultListener;
        if (resultListener2 != null) {
            resultListener2.onFinalResult(this.jobType, result);
        }
    }

    @Override
    public void start(long j, String str, String str2, boolean z) throws IOException, InterruptedException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        VideoPlatforms.Platform platform;
        PageFetcher pageFetcher;
        StringCheck stringCheck;
        RemotePageFetcher remotePageFetcher;
        // The base start runs first, and only then is getConfig read.
        super.start(j, str, str2, z);
        VideoConfig videoConfig = getConfig().videoConfig;
        // The adapter is built from the injected dependencies here, but it is configured and
        // started only further down.
        ExoPlayerAdapter exoPlayerAdapter = new ExoPlayerAdapter(
                this.environment.context,
                this.appContext, this.connectionFactory,
                this.bandwidthMeter,
                this.libraryChecker,
                this.trackSelector,
                this.loadControl,
                this.drmConfig,
                this.clock,
                this.environment.threadTracker,
                this.environment.threadFactory,
                this.environment.playerFactory);
        List<VideoConfigItem> list = videoConfig.tests;
        // Weighted random pick: each test's probability is a slice of the 1..100 range
        int nextInt = new Random().nextInt(100) + 1;
        int size = list.size();
        int i = 0;
        int i2 = 0;
        // With probabilities 30, 50, 20 and a roll of 45, item 0 covers 1..30 and is skipped (i
        // becomes 30), and item 1 covers 31..80 and is chosen. If no slice holds the roll, as when
        // the probabilities sum to less than it or the list is empty, i2 ends at -1 and list.get
        // throws IndexOutOfBoundsException.
        while (true) {
            if (i2 >= size) {
                i2 = -1;
                break;
            }
            int i3 = list.get(i2).probability;
            if (nextInt <= i || nextInt > i3 + i) {
                i += i3;
                i2++;
            } else {
                break;
            }
        }
        VideoConfigItem videoConfigItem = list.get(i2);
        long testLength = videoConfig.testLength;
        String resource = videoConfigItem.resource;
        String quality = videoConfigItem.quality;
        Media.Manifest manifest = videoConfigItem.manifest;
        // The spec combines the chosen item's fields with the config-wide length, timeouts and
        // parser settings; the adapter later reads its timeouts from it.
        VideoSpec videoSpec = new VideoSpec(videoConfigItem.probability, videoConfigItem.routine, resource, quality, videoConfig.testLength, videoConfig.globalTimeoutMs, videoConfig.initialisationTimeoutMs, videoConfig.bufferingTimeoutMs, videoConfig.seekingTimeoutMs, videoConfig.videoInfoRequestTimeoutMs, videoConfig.useExoplayerAnalyticsListener, videoConfig.youtubeParserVersion, manifest, videoConfigItem.ignoreDeviceScreenResolutionProbability);
        // The platform is found by keyword containment in the upper-cased routine, checked in a
        // fixed order so the first match wins; no match gives UNKNOWN. Locale.US keeps the
        // upper-casing independent of the device locale.
        String upperCase = videoConfigItem.routine.toUpperCase(Locale.US);
        if (upperCase.contains(VideoPlatforms.Platform.YOUTUBE.getKeyword())) {
            platform = VideoPlatforms.Platform.YOUTUBE;
        } else if (upperCase.contains(VideoPlatforms.Platform.FACEBOOK.getKeyword())) {
            platform = VideoPlatforms.Platform.FACEBOOK;
        } else if (upperCase.contains(VideoPlatforms.Platform.NETFLIX.getKeyword())) {
            platform = VideoPlatforms.Platform.NETFLIX;
        } else if (upperCase.contains(VideoPlatforms.Platform.CLOUDFRONT.getKeyword())) {
            platform = VideoPlatforms.Platform.CLOUDFRONT;
        } else if (upperCase.contains(VideoPlatforms.Platform.CLOUDFLARE.getKeyword())) {
            platform = VideoPlatforms.Platform.CLOUDFLARE;
        } else if (upperCase.contains(VideoPlatforms.Platform.GOOGLECLOUD.getKeyword())) {
            platform = VideoPlatforms.Platform.GOOGLECLOUD;
        } else if (upperCase.contains(VideoPlatforms.Platform.AKAMAI.getKeyword())) {
            platform = VideoPlatforms.Platform.AKAMAI;
        } else {
            platform = upperCase.contains(VideoPlatforms.Platform.TWITCH.getKeyword()) ? VideoPlatforms.Platform.TWITCH : VideoPlatforms.Platform.UNKNOWN;
        }
        String urlFormat = videoConfig.youtubeUrlFormat;
        // YouTube keeps the configured format, Facebook uses a fixed page format and Twitch uses
        // the bare placeholder. Every other platform gets null, which later turns into an empty
        // format and blocks both fetcher paths.
        switch (platform) {
            case YOUTUBE:
                break;
            case FACEBOOK:
                urlFormat = "https://www.facebook.com/facebook/videos/%s";
                break;
            case TWITCH:
                urlFormat = "%s";
                break;
            default:
                urlFormat = null;
                break;
        }
        FetcherFactory fetcherFactory = this.environment.fetchers;
        switch (platform) {
            case YOUTUBE: {
                // Parser version 4 uses a QueryDecoder with the player-response regex plus a
                // ParamFetcher driven by the consent form regex and consent URL. Version 5 uses a
                // ConfigFetcher with the InnerTube config, and any other version uses a
                // StandardPageFetcher.
                int parserVersion = videoConfig.youtubeParserVersion;
                PageDecoder pageDecoder = parserVersion != 4 ? new PageDecoder() : new QueryDecoder(videoConfig.youtubePlayerResponseRegex);
                if (parserVersion != 4) {
                    if (parserVersion != 5) {
                        pageFetcher = new StandardPageFetcher(fetcherFactory.connectivity, fetcherFactory.client, quality, manifest, pageDecoder, fetcherFactory.urlNormalizer);
                    } else {
                        pageFetcher = new ConfigFetcher(fetcherFactory.connectivity, fetcherFactory.client, quality, manifest, pageDecoder, videoConfig.innerTubeConfig, fetcherFactory.urlNormalizer);
                    }
                } else {
                    WebKeys webKeys = new WebKeys(videoConfig.youtubeConsentFormParamsRegex);
                    pageFetcher = new ParamFetcher(fetcherFactory.connectivity, fetcherFactory.client, quality, manifest, pageDecoder, webKeys, videoConfig.youtubeConsentUrl, fetcherFactory.urlNormalizer);
                }
                break;
            }
            case FACEBOOK:
                pageFetcher = new QualityUrlExtractor(fetcherFactory.connectivity, fetcherFactory.client, quality, fetcherFactory.urlNormalizer);
                break;
            // The other platforms get no page fetcher, so they can only use the remote path or
            // play the raw resource.
            default:
                pageFetcher = null;
                break;
        }
        RemoteUrlParameters remoteUrlParameters = new RemoteUrlParameters(platform, quality, resource);
        String remoteUrlEndpoint = videoConfig.remoteUrlEndpoint;
        AdapterFactory adapterFactory = this.adapterFactory;
        // Response filters for the remote fetcher exist only when an adapter factory was injected;
        // without one, stringCheck stays null for every platform.
        if (adapterFactory != null) {
            switch (platform) {
                case FACEBOOK:
                    ResponseFetcher responseFetcher = adapterFactory.responseFetcher;
                    stringCheck = new HttpStringCheck(responseFetcher, adapterFactory.requestConfig);
                    break;
                case YOUTUBE:
                    stringCheck = new AcceptAllFilter();
                    break;
                case TWITCH:
                    stringCheck = new TwitchFilter();
                    break;
                default:
                    stringCheck = null;
                    break;
            }
        } else {
            stringCheck = null;
        }
        FetcherFactory fetcherFactory2 = this.environment.fetchers;
        switch (platform) {
            case YOUTUBE:
            case FACEBOOK:
            case TWITCH:
                // Remote resolution is built only when the quality contains "ADAPTIVE" or "LIVE":
                // quality "HD_ADAPTIVE" gets a RemotePageFetcher, while "HD" does not.
                if (!quality.contains("ADAPTIVE") && !quality.contains("LIVE")) {
                    remotePageFetcher = null;
                    break;
                }
                remotePageFetcher = new RemotePageFetcher(fetcherFactory2.connectivity, fetcherFactory2.client, this.playerConfig, remoteUrlParameters, remoteUrlEndpoint, stringCheck, this.timeoutConfig, fetcherFactory2.urlNormalizer);
                break;
            default:
                remotePageFetcher = null;
                break;
        }
        videoConfigItem.toString();
        videoSpec.toString();
        platform.toString();
        // The player start time is set to the configured test length.
        exoPlayerAdapter.playerStartTime = testLength;
        exoPlayerAdapter.videoSpec = videoSpec;
        // The four bitrate options keep the config's first-to-fourth order.
        exoPlayerAdapter.bitrateOptions = new int[]{videoConfig.firstBitrateOption, videoConfig.secondBitrateOption, videoConfig.thirdBitrateOption, videoConfig.fourthBitrateOption};
        AdaptiveConfig adaptiveConfig = videoConfig.adaptiveConfig;
        boolean ignoreDeviceScreenResolution = adaptiveConfig.ignoreDeviceScreenResolution;
        int ignoreProbability = videoConfigItem.ignoreDeviceScreenResolutionProbability;
        // A valid percentage overrides the configured flag with a random roll
        if (ignoreProbability >= 0 && ignoreProbability < 101) {
            // The roll is 1..100, so probability 0 never ignores the screen resolution, 100 always
            // does, and 30 ignores it on rolls 1..30. Values outside 0..100, such as -1, keep the
            // configured flag. The rebuilt AdaptiveConfig differs only in that one flag.
            boolean ignoreResolution = new Random().nextInt(100) + 1 <= ignoreProbability;
            adaptiveConfig = new AdaptiveConfig(adaptiveConfig.minDurationForQualityIncreaseMs, adaptiveConfig.maxDurationForQualityDecreaseMs, adaptiveConfig.minDurationToRetainAfterDiscardMs, adaptiveConfig.bandwidthFraction, adaptiveConfig.initialBitrateEstimate, adaptiveConfig.slidingWindowMaxWeight, adaptiveConfig.bandwidthOverride,
                    adaptiveConfig.initialBitrateEstimateWifi,
                    adaptiveConfig.initialBitrateEstimate2G,
                    adaptiveConfig.initialBitrateEstimate3G,
                    adaptiveConfig.initialBitrateEstimateLte,
                    adaptiveConfig.initialBitrateEstimate5G,
                    adaptiveConfig.initialBitrateEstimate5GNsa,
                    adaptiveConfig.initialBitrateEstimate5GSa,
                    adaptiveConfig.initialBitrateEstimate5GMmWave,
                    adaptiveConfig.liveTargetOffsetMs,
                    adaptiveConfig.liveMinOffsetMs,
                    adaptiveConfig.liveMaxOffsetMs, ignoreResolution,
                    adaptiveConfig.liveMinPlaybackSpeed,
                    adaptiveConfig.liveMaxPlaybackSpeed);
        }
        exoPlayerAdapter.adaptiveConfig = adaptiveConfig;
        exoPlayerAdapter.platform = platform;
        exoPlayerAdapter.apiName = "EXO-PLAYER-API";
        this.job = new PlaybackSession(exoPlayerAdapter, platform, resource, urlFormat, pageFetcher, testLength, remotePageFetcher);
        Objects.toString(exoPlayerAdapter);
        PlaybackSession playbackSession = this.job;
        Player player = playbackSession != null ? playbackSession.player : null;
        // The job becomes the adapter's owner only when the session's player really is an
        // ExoPlayerAdapter.
        ExoPlayerAdapter attachedAdapter = player instanceof ExoPlayerAdapter ? (ExoPlayerAdapter) player : null;
        if (attachedAdapter != null) {
            attachedAdapter.owner = this;
        }
        // A null format becomes empty so that the isBlank checks below can run; a blank format
        // skips both fetchers, and the resource itself is played.
        if (urlFormat == null) {
            urlFormat = "";
        }
        FetchResult fetchResult;
        // Remote resolution wins when its fetcher exists, the format is non-blank and the platform
        // with its parser version is supported; otherwise a page fetcher is used. A null from
        // either is replaced by an EmptyParseResult, so the later isNotEmpty call never runs on
        // null.
        if (remotePageFetcher != null && !urlFormat.isBlank() && Player.supports(platform, videoConfig.youtubeParserVersion)) {
            fetchResult = remotePageFetcher != null ? remotePageFetcher.load(remotePageFetcher.requestFormatted(resource, urlFormat)) : null;
            if (fetchResult == null) {
                fetchResult = new EmptyParseResult();
            }
        } else if (pageFetcher != null && !urlFormat.isBlank()) {
            fetchResult = pageFetcher != null ? pageFetcher.fetch(resource, urlFormat) : null;
            if (fetchResult == null) {
                fetchResult = new EmptyParseResult();
            }
        } else {
            // With no usable fetcher, the configured resource is wrapped unchanged as the URL.
            fetchResult = new FetchResult(resource);
        }
        // Listeners are attached and the cancelled flag is cleared before media selection, so
        // callbacks from every later step reach this job.
        exoPlayerAdapter.eventListener = this.eventListener;
        exoPlayerAdapter.listener = this;
        exoPlayerAdapter.cancelled.set(false);
        StreamFormat.MediaType mediaType = exoPlayerAdapter.selectMediaSource(fetchResult);
        LibraryChecker adapterLibraryChecker = exoPlayerAdapter.libraryChecker;
        // DASH and HLS need the matching ExoPlayer source classes at runtime; other media types,
        // and a null type, skip this check.
        if (mediaType != null) {
            boolean available;
            switch (mediaType) {
                case DASH:
                    available = adapterLibraryChecker.isClassAvailable("com.google.android.exoplayer2.source.dash.DashMediaSource");
                    break;
                case HLS:
                    available = adapterLibraryChecker.isClassAvailable("com.google.android.exoplayer2.source.hls.HlsMediaSource");
                    break;
                default:
                    available = true;
                    break;
            }
            if (!available) {
                // The error name comes from the enum, so DASH gives "DASH_LIBRARY_UNAVAILABLE".
                // start then waits on the latch and finishes the same way as the main path before
                // returning.
                exoPlayerAdapter.setError(mediaType.name() + "_LIBRARY_UNAVAILABLE");
                exoPlayerAdapter.release();
                this.readyLatch.await();
                super.finish(j, str);
                reportMetrics();
                return;
            }
        }
        // An empty result gets EMPTY_URL_RESOLVED_REMOTELY when the platform and parser support
        // remote resolution and EMPTY_URL otherwise, and no connection gives NO_CONNECTION. Each
        // error branch releases the adapter and still waits on the latch below.
        if (!fetchResult.isNotEmpty()) {
            if (Player.supports(exoPlayerAdapter.platform, exoPlayerAdapter.videoSpec.youtubeParserVersion)) {
                exoPlayerAdapter.setError("EMPTY_URL_RESOLVED_REMOTELY");
                exoPlayerAdapter.release();
            } else {
                exoPlayerAdapter.setError("EMPTY_URL");
                exoPlayerAdapter.release();
            }
        } else if (exoPlayerAdapter.networkStatus.isNetworkConnected()) {
            String str4 = fetchResult.text;
            Thread.currentThread().getId();
            Looper.myLooper();
            Looper.getMainLooper();
            exoPlayerAdapter.resolvedUrl = str4;
            exoPlayerAdapter.startTime = SystemClock.uptimeMillis();
            PlaybackEventListener playbackEventListener = exoPlayerAdapter.eventListener;
            if (playbackEventListener != null) {
                playbackEventListener.onStart();
            }
            Thread thread = exoPlayerAdapter.progressThread;
            // A progress thread is created only when none exists or the old one is interrupted;
            // priority 10 is Thread.MAX_PRIORITY.
            if (thread == null || thread.isInterrupted()) {
                Thread newThread = exoPlayerAdapter.threadFactory.newThread(exoPlayerAdapter.progressRunnable);
                exoPlayerAdapter.progressThread = newThread;
                newThread.setPriority(10);
                exoPlayerAdapter.progressThread.setName("PROGRESS-UPDATER-THREAD");
                exoPlayerAdapter.progressThread.start();
            }
            new HostDetector().detectHost(str4, new ResultFieldUpdater(exoPlayerAdapter));
            exoPlayerAdapter.reportEvent("START_INITIALISATION", null);
            // initStartMs is taken after the START_INITIALISATION event has been reported.
            exoPlayerAdapter.initStartMs = SystemClock.uptimeMillis();
            exoPlayerAdapter.scheduleTimers();
            long j2 = exoPlayerAdapter.videoSpec.globalTimeoutMs;
            // The global timeout is armed only for a positive value, while the initialisation,
            // buffering, seeking and info-request timeouts are scheduled whatever their value.
            // Each long is cast to int, so every timeout must fit in an int of milliseconds.
            if (j2 > 0) {
                exoPlayerAdapter.timeoutMs = j2;
                new Handler(exoPlayerAdapter.handlerThread.getLooper()).post(new PlayerTimeoutTimer(exoPlayerAdapter));
                exoPlayerAdapter.scheduleTimeout("GLOBAL_TIMEOUT", (int) j2);
            }
            long j3 = exoPlayerAdapter.videoSpec.initialisationTimeoutMs;
            exoPlayerAdapter.initialisationTimeoutMs = j3;
            exoPlayerAdapter.scheduleTimeout("INITIALISATION_TIMEOUT", (int) j3);
            long j4 = exoPlayerAdapter.videoSpec.bufferingTimeoutMs;
            exoPlayerAdapter.bufferingTimeoutMs = j4;
            exoPlayerAdapter.scheduleTimeout("BUFFERING_TIMEOUT", (int) j4);
            exoPlayerAdapter.scheduleTimeout("SEEKING_TIMEOUT", (int) exoPlayerAdapter.videoSpec.seekingTimeoutMs);
            long j5 = exoPlayerAdapter.videoSpec.videoInfoRequestTimeoutMs;
            exoPlayerAdapter.videoInfoRequestTimeoutMs = j5;
            exoPlayerAdapter.scheduleTimeout("VIDEO_INFO_REQUEST_TIMEOUT", (int) j5);
            // Initialisation is posted to the adapter's handler thread instead of running on the
            // calling thread.
            new Handler(exoPlayerAdapter.handlerThread.getLooper()).post(new InitTask(exoPlayerAdapter));
            ThreadFactory threadFactory = exoPlayerAdapter.threadFactory;
            TrafficSource trafficStatsMonitor = new TrafficSource(new StatsSource(), new ServiceHolder(exoPlayerAdapter), threadFactory);
            exoPlayerAdapter.trafficStats = trafficStatsMonitor;
            Thread thread2 = trafficStatsMonitor.thread;
            // Traffic sampling gets its own thread, which again is created only when absent or
            // interrupted.
            if (thread2 == null || thread2.isInterrupted()) {
                Thread newThread2 = threadFactory.newThread(new TrafficSampler(trafficStatsMonitor));
                trafficStatsMonitor.thread = newThread2;
                newThread2.setName("TRAFFIC-STATS-THREAD");
                trafficStatsMonitor.thread.start();
            }
            // Loading starts last, after every timer and monitor thread is in place.
            exoPlayerAdapter.startLoading(fetchResult);
        } else {
            exoPlayerAdapter.setError("NO_CONNECTION");
            exoPlayerAdapter.release();
        }
        // Every non-returning branch ends here: start blocks until onPlaybackInfo or stop counts
        // the latch down, then finishes the job and reports either the metrics or the failure.
        this.readyLatch.await();
        super.finish(j, str);
        reportMetrics();
    }

    @Override
    public void onPlayerAttached(ExoPlayer exoPlayer) {
        Objects.toString(exoPlayer);
        PlaybackSession playbackSession = this.job;
        // This only checks the attached player's type; nothing on the adapter is changed.
        if ((playbackSession != null ? playbackSession.player : null) instanceof ExoPlayerAdapter) {
            ExoPlayerAdapter exoPlayerAdapter = (ExoPlayerAdapter) (playbackSession != null ? playbackSession.player : null);
        }
    }

    @Override
    public String getResponseType() {
        return this.jobType;
    }

    public String getJobName() {
        return this.jobName;
    }
}
