package app.telemetry;

import android.content.Context;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerLibraryInfo;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.video.VideoSize;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The video test's player on ExoPlayer. The video job sets it up (test item, timeouts, listeners),
 * then it plays the resolved stream on its own thread for the test's length and measures the
 * start-up time (start of loading to the first ready state), re-buffering (count and time),
 * the loads' throughput and the formats' bitrates, and the traffic the app moved (TrafficSampler).
 * Once released (test over, a timeout, an error or a cancel) it hands what it measured to its
 * playback listener. Its state is 0 while it runs and 1 once it has stopped.
 */
public final class ExoPlayerAdapter extends Player {
    public final Context context;
    public final NetworkStatusProvider networkStatus;
    public final ConnectivityInfo connectivityInfo;
    public final BandwidthMeter bandwidthMeter;
    public final LibraryChecker libraryChecker;
    public final TrackSelector trackSelector;
    public final LoadControl loadControl;
    public final ConfigHolder3 drmConfig;
    public final ElapsedClock clock;
    public final ThreadTracker threadTracker;
    public final ThreadFactory threadFactory;
    public final PlayerFactory playerFactory;
    public final HandlerThread handlerThread;
    public final Handler handler;

    // set by the video job
    public long playerStartTime;
    public VideoSpec videoSpec;
    public int[] bitrateOptions;
    public AdaptiveConfig adaptiveConfig;
    public VideoPlatforms.Platform platform = VideoPlatforms.Platform.UNKNOWN;
    public String apiName;
    public BaseJob owner;
    public final AtomicBoolean cancelled = new AtomicBoolean(false);
    public String resolvedUrl;
    public long startTime;
    public long initStartMs;
    public long timeoutMs;
    public long initialisationTimeoutMs;
    public long bufferingTimeoutMs;
    public long videoInfoRequestTimeoutMs;
    public Thread progressThread;
    public TrafficSource trafficStats;
    public CountDownTimer playerTimer;
    public volatile int state;
    /** The traffic samples (bytes since the first sample, at ms since start); writers hold its lock. */
    public final List<TimedValue> samples = new ArrayList<>();
    public volatile String primaryName;
    /** The stream host's address each time it was seen to change (HostResolveTask). */
    public final List<HostSample> hostSamples = new ArrayList<>();
    public volatile String secondaryName;

    public ExoPlayer exoPlayer;
    public StreamFormat.MediaType mediaType;
    public volatile String errorCode;
    public String stallReason;
    private final AtomicBoolean released = new AtomicBoolean(false);
    private volatile long positionMs;
    private boolean ready;
    private long loadTimeMs = -1L;
    private long firstFrameMs = -1L;
    private long bufferingSinceMs = -1L;
    private int rebufferCount;
    private long rebufferTimeMs;
    private int width = -1;
    private int height = -1;
    private float frameRate = -1f;
    private String videoCodec;
    private String audioCodec;
    private boolean hasSubtitles;
    private boolean formatKnown;
    private int qualityChanges;
    private int droppedFrames;
    private long bytesLoaded;
    private long loadMs;
    private double minThroughputKbps = -1;
    private int maxBitrate = -1;
    private int bitrate = -1;

    public final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            while (!Thread.currentThread().isInterrupted()) {
                PlaybackEventListener listener = eventListener;
                if (listener != null) {
                    listener.onProgress(positionMs);
                }
                Sleeper.sleep(1000L);
            }
        }
    };

    private final com.google.android.exoplayer2.Player.Listener playerListener = new com.google.android.exoplayer2.Player.Listener() {
        @Override
        public void onPlaybackStateChanged(int playbackState) {
            onState(playbackState);
        }

        @Override
        public void onPlayerError(PlaybackException error) {
            errorCode = error.getErrorCodeName();
            PlaybackEventListener events = eventListener;
            if (events != null) {
                events.onError(new Media.Error(errorCode, error));
            }
            Listener jobListener = listener;
            if (jobListener != null) {
                jobListener.onFailure(error);
            }
            release();
        }

        @Override
        public void onRenderedFirstFrame() {
            if (firstFrameMs < 0) {
                firstFrameMs = SystemClock.uptimeMillis() - initStartMs;
            }
        }

        @Override
        public void onVideoSizeChanged(VideoSize videoSize) {
            width = videoSize.width;
            height = videoSize.height;
        }

        @Override
        public void onTracksChanged(Tracks tracks) {
            hasSubtitles = tracks.containsType(C.TRACK_TYPE_TEXT);
            for (Tracks.Group group : tracks.getGroups()) {
                for (int i = 0; i < group.length; i++) {
                    formatKnown = true;
                    maxBitrate = Math.max(maxBitrate, group.getTrackFormat(i).bitrate);
                }
            }
        }
    };

    private final AnalyticsListener analyticsListener = new AnalyticsListener() {
        @Override
        public void onLoadCompleted(EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
            bytesLoaded += loadEventInfo.bytesLoaded;
            loadMs += loadEventInfo.loadDurationMs;
            if (loadEventInfo.loadDurationMs > 0 && loadEventInfo.bytesLoaded > 0) {
                double kbps = loadEventInfo.bytesLoaded * 8.0d / loadEventInfo.loadDurationMs;
                minThroughputKbps = minThroughputKbps < 0 ? kbps : Math.min(minThroughputKbps, kbps);
            }
        }

        @Override
        public void onDownstreamFormatChanged(EventTime eventTime, MediaLoadData mediaLoadData) {
            Format format = mediaLoadData.trackFormat;
            if (format == null) {
                return;
            }
            formatKnown = true;
            qualityChanges++;
            if (format.bitrate != Format.NO_VALUE) {
                bitrate = format.bitrate;
                maxBitrate = Math.max(maxBitrate, format.bitrate);
            }
        }

        @Override
        public void onVideoInputFormatChanged(EventTime eventTime, Format format, com.google.android.exoplayer2.decoder.DecoderReuseEvaluation evaluation) {
            videoCodec = format.codecs != null ? format.codecs : format.sampleMimeType;
            frameRate = format.frameRate;
        }

        @Override
        public void onAudioInputFormatChanged(EventTime eventTime, Format format, com.google.android.exoplayer2.decoder.DecoderReuseEvaluation evaluation) {
            audioCodec = format.codecs != null ? format.codecs : format.sampleMimeType;
        }

        @Override
        public void onDroppedVideoFrames(EventTime eventTime, int droppedFrameCount, long elapsedMs) {
            droppedFrames += droppedFrameCount;
        }
    };

    public ExoPlayerAdapter(Context context, NetworkStatusProvider networkStatus, ConnectivityInfo connectivityInfo,
                            BandwidthMeter bandwidthMeter, LibraryChecker libraryChecker, TrackSelector trackSelector,
                            LoadControl loadControl, ConfigHolder3 drmConfig, ElapsedClock clock, ThreadTracker threadTracker,
                            ThreadFactory threadFactory, PlayerFactory playerFactory) {
        this.context = context;
        this.networkStatus = networkStatus;
        this.connectivityInfo = connectivityInfo;
        this.bandwidthMeter = bandwidthMeter;
        this.libraryChecker = libraryChecker;
        this.trackSelector = trackSelector;
        this.loadControl = loadControl;
        this.drmConfig = drmConfig;
        this.clock = clock;
        this.threadTracker = threadTracker;
        this.threadFactory = threadFactory;
        this.playerFactory = playerFactory;
        this.handlerThread = new HandlerThread("PLAYER-THREAD");
        this.handlerThread.start();
        this.handler = new Handler(handlerThread.getLooper());
    }

    /** The stream's kind, from the test item's manifest or else the link's ending; null without a link. */
    public StreamFormat.MediaType selectMediaSource(FetchResult fetchResult) {
        if (fetchResult == null || !fetchResult.isNotEmpty()) {
            return null;
        }
        Media.Manifest manifest = videoSpec != null ? videoSpec.manifest : null;
        String path = Uri.parse(fetchResult.text).getPath();
        path = path == null ? "" : path.toLowerCase(Locale.US);
        if (manifest == Media.Manifest.HLS || (manifest == null && path.endsWith(".m3u8"))) {
            mediaType = StreamFormat.MediaType.HLS;
        } else if (manifest == Media.Manifest.DASH || (manifest == null && path.endsWith(".mpd"))) {
            mediaType = StreamFormat.MediaType.DASH;
        } else {
            mediaType = StreamFormat.MediaType.PROGRESSIVE;
        }
        return mediaType;
    }

    public void setError(String reason) {
        errorCode = reason;
        PlaybackEventListener events = eventListener;
        if (events != null) {
            events.onStatusChanged(reason);
            events.onError(new Media.Error(reason, null));
        }
    }

    /** Reports the event to the job's listener (which records it). */
    public void reportEvent(String event, TraceEvent.Attribute[] attributes) {
        Listener jobListener = listener;
        if (jobListener != null) {
            jobListener.onResult(event, attributes);
        }
    }

    /** Builds the ExoPlayer on the player's thread (InitTask). */
    public void initPlayer() {
        if (released.get()) {
            return;
        }
        if (adaptiveConfig != null && trackSelector instanceof DefaultTrackSelector) {
            DefaultTrackSelector selector = (DefaultTrackSelector) trackSelector;
            DefaultTrackSelector.Parameters.Builder parameters = selector.buildUponParameters();
            if (adaptiveConfig.ignoreDeviceScreenResolution) {
                parameters.clearViewportSizeConstraints();
            } else {
                parameters.setViewportSizeToPhysicalDisplaySize(context, true);
            }
            selector.setParameters(parameters);
        }
        exoPlayer = playerFactory.create(context, handlerThread.getLooper(), trackSelector, loadControl, bandwidthMeter);
        exoPlayer.setVolume(0f);
        exoPlayer.addListener(playerListener);
        if (videoSpec == null || videoSpec.useExoplayerAnalyticsListener) {
            exoPlayer.addAnalyticsListener(analyticsListener);
        }
        Listener jobListener = listener;
        if (jobListener != null) {
            jobListener.onPlayerAttached(exoPlayer);
        }
    }

    /** Starts playing the resolved stream, on the player's thread. */
    public void startLoading(final FetchResult fetchResult) {
        handler.post(() -> {
            if (released.get() || exoPlayer == null) {
                return;
            }
            Uri uri = Uri.parse(fetchResult.text);
            MediaSource source;
            if (mediaType == StreamFormat.MediaType.HLS) {
                boolean adaptive = videoSpec != null && videoSpec.quality != null && videoSpec.quality.contains("ADAPTIVE");
                source = HlsSourceFactory.createHlsSource(context, uri, adaptive);
            } else {
                source = new ProgressiveMediaSource.Factory(new DefaultDataSource.Factory(context)).createMediaSource(MediaItem.fromUri(uri));
            }
            exoPlayer.setMediaSource(source);
            exoPlayer.prepare();
            exoPlayer.setPlayWhenReady(true);
            PlaybackEventListener events = eventListener;
            if (events != null) {
                events.onPrepared();
            }
        });
    }

    private void onState(int playbackState) {
        long now = SystemClock.uptimeMillis();
        PlaybackEventListener events = eventListener;
        if (playbackState == com.google.android.exoplayer2.Player.STATE_BUFFERING) {
            bufferingSinceMs = now;
            if (ready) {
                rebufferCount++;
            }
            if (events != null) {
                events.onStatusChanged("BUFFERING");
                events.onBuffering();
            }
        } else if (playbackState == com.google.android.exoplayer2.Player.STATE_READY) {
            if (ready && bufferingSinceMs >= 0) {
                rebufferTimeMs += now - bufferingSinceMs;
            }
            bufferingSinceMs = -1L;
            if (!ready) {
                ready = true;
                loadTimeMs = now - initStartMs;
                reportEvent("PLAYER_READY", null);
                handler.postDelayed(this::release, playerStartTime);
            }
            if (events != null) {
                events.onStatusChanged("READY");
                events.onReady();
            }
        } else if (playbackState == com.google.android.exoplayer2.Player.STATE_ENDED) {
            if (events != null) {
                events.onStatusChanged("ENDED");
                events.onEnd();
            }
            release();
        }
    }

    /** Keeps the position the progress reports give, while the player lives. */
    public void scheduleTimers() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (released.get()) {
                    return;
                }
                if (exoPlayer != null) {
                    positionMs = exoPlayer.getCurrentPosition();
                }
                handler.postDelayed(this, 200L);
            }
        });
    }

    /**
     * Arms the named timeout: when it expires while its phase is unfinished (initialisation: not
     * ready yet; buffering: buffering for that long; seeking: never, the test does not seek; video
     * information: no track format known; global: always), it is the test's stall reason and error,
     * and the player is released.
     */
    public void scheduleTimeout(final String name, final int ms) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (released.get()) {
                    return;
                }
                boolean expired;
                switch (name) {
                    case "INITIALISATION_TIMEOUT":
                        expired = !ready;
                        break;
                    case "BUFFERING_TIMEOUT":
                        long since = bufferingSinceMs;
                        if (since >= 0 && SystemClock.uptimeMillis() - since < ms) {
                            handler.postAtTime(this, since + Math.max(ms, 0));
                            return;
                        }
                        expired = since >= 0;
                        if (!expired) {
                            handler.postDelayed(this, Math.max(ms, 1));
                            return;
                        }
                        break;
                    case "VIDEO_INFO_REQUEST_TIMEOUT":
                        expired = !formatKnown;
                        break;
                    case "GLOBAL_TIMEOUT":
                        expired = true;
                        break;
                    default:
                        expired = false;
                        break;
                }
                if (expired) {
                    stallReason = name;
                    setError(name);
                    release();
                }
            }
        }, Math.max(ms, 0));
    }

    /** Stops the ExoPlayer where it is (the timer's expiry). */
    public void resetPlayer() {
        if (exoPlayer != null) {
            positionMs = exoPlayer.getCurrentPosition();
            exoPlayer.stop();
        }
    }

    /** Enters the state; state 1 (stopped) releases the player. */
    public void transitionTo(int newState) {
        state = newState;
        PlaybackEventListener events = eventListener;
        if (events != null) {
            events.onStatusChanged(newState == 1 ? "STOPPED" : "RUNNING");
        }
        if (newState == 1) {
            release();
        }
    }

    @Override
    public void cancel() {
        cancelled.set(true);
        release();
    }

    /** Ends the test once: on the player's thread, stops everything and hands on what was measured. */
    public void release() {
        if (released.getAndSet(true)) {
            return;
        }
        handler.post(() -> {
            state = 1;
            if (playerTimer != null) {
                playerTimer.cancel();
            }
            PlaybackInfo info = buildInfo();
            if (exoPlayer != null) {
                exoPlayer.release();
            }
            if (progressThread != null) {
                progressThread.interrupt();
            }
            if (trafficStats != null && trafficStats.thread != null) {
                trafficStats.thread.interrupt();
            }
            handler.removeCallbacksAndMessages(null);
            handlerThread.quitSafely();
            Listener jobListener = listener;
            PlaybackEventListener events = eventListener;
            if (events != null) {
                events.onStop();
            }
            if (jobListener != null) {
                jobListener.onComplete();
            }
            if (events != null) {
                events.onPlaybackInfo(info);
            }
        });
    }

    private PlaybackInfo buildInfo() {
        PlaybackInfo info = new PlaybackInfo();
        if (exoPlayer != null) {
            positionMs = exoPlayer.getCurrentPosition();
            info.isLive = exoPlayer.isCurrentMediaItemLive();
        }
        long now = SystemClock.uptimeMillis();
        info.positionMs = positionMs;
        info.loadTimeMs = loadTimeMs;
        info.firstFrameMs = firstFrameMs;
        info.rebufferCount = rebufferCount;
        info.rebufferTimeMs = rebufferTimeMs + (ready && bufferingSinceMs >= 0 ? now - bufferingSinceMs : 0L);
        info.videoCodec = videoCodec;
        info.audioCodec = audioCodec;
        info.streamingProtocol = mediaType != null ? mediaType.name() : null;
        info.cdnHost = primaryName;
        info.manifestUrl = resolvedUrl;
        info.width = width;
        info.height = height;
        info.errorCode = errorCode;
        info.droppedFrames = droppedFrames;
        info.stallReason = stallReason;
        info.qualityChanges = qualityChanges;
        info.abrSwitches = Math.max(0, qualityChanges - 1);
        info.playerVersion = ExoPlayerLibraryInfo.VERSION;
        info.isAutoPlayed = true;
        info.frameRate = frameRate;
        info.hasSubtitles = hasSubtitles;
        info.videoId = videoSpec != null ? videoSpec.resource : null;
        long trafficBytes = 0L;
        synchronized (samples) {
            if (!samples.isEmpty()) {
                trafficBytes = samples.get(samples.size() - 1).value.download;
            }
        }
        info.bytesLoaded = bytesLoaded > 0 ? bytesLoaded : trafficBytes;
        BitrateStats stats = new BitrateStats();
        stats.maxBitrateKbps = maxBitrate > 0 ? maxBitrate / 1000.0d : 0d;
        stats.meanThroughputKbps = loadMs > 0 ? bytesLoaded * 8.0d / loadMs : 0d;
        stats.minThroughputKbps = minThroughputKbps > 0 ? minThroughputKbps : 0d;
        stats.bitrateKbps = bitrate > 0 ? bitrate / 1000.0d : bandwidthMeter != null ? bandwidthMeter.getBitrateEstimate() / 1000.0d : 0d;
        stats.surfaceWidth = width;
        stats.surfaceHeight = height;
        info.bitrateStats = stats;
        return info;
    }

    @Override
    public String toString() {
        return "ExoPlayerAdapter(api=" + apiName + ", platform=" + platform + ", url=" + resolvedUrl + ", state=" + state + ')';
    }

    /** When (s) a stream host was resolved, and the address it had. */
    public static final class HostSample {
        public final long timestamp;
        public final String host;
        public final String hostAddress;

        public HostSample(long timestamp, String host, String hostAddress) {
            this.timestamp = timestamp;
            this.host = host;
            this.hostAddress = hostAddress;
        }
    }
}
