/*
 * Runs one muted MediaPlayer playback of a URL as a video quality test and reports a result code
 * through the listener, cast to VideoTestRunner.ResultCallback. onTick resolves the host, takes a
 * first byte reading and prepares asynchronously; onPrepared starts playback and the stall
 * detector, which polls every 500 ms. onInfo and onBufferingUpdate record timings, stalls and
 * buffer progress, and onCompletion, reached from playback end, onStop or onError, releases the
 * player, derives the final figures, reads codec metadata and reports. getTag formats the
 * collected values into one bracketed record.
 */
package com.cyleren.sdk.framework;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.SystemClock;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URL;
import java.util.Collections;
import java.util.Locale;

import app.telemetry.CellStateInput;
import app.telemetry.CodecInfo;
import app.telemetry.ConnectionInformation;
import app.telemetry.ConnectionType;
import app.telemetry.Diagnostics;
import app.telemetry.ErrorCode;
import app.telemetry.LogLevel;
import app.telemetry.MessageBuilder;
import app.telemetry.UtilityFunctions;

public final class VideoTestPlayer extends QoSVideoPlayer implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener {

    private static final String TAG = "TTQoSVideoPlayer";

    public final String videoUrl;

    public MediaPlayer player;

    /**
     * The connection type's name taken at construction, written as the twelfth getTag field.
     */
    public final String connectionType2;

    /**
     * Each of these keeps its starting value of -32768 or -16384 until a callback sets it;
     * bufferingCount is first reset to 0 and then counted.
     */
    public int startupDelay = -32768;
    public double bitrate2 = -32768;
    public int prepareDelay = -32768;
    public int bufferingCount = -32768;
    public int firstFrameDelay = -32768;
    public long errorTime = -16384;
    public int errorKind = -16384;
    public int errorCode = -16384;
    public String hostName = "-16384";
    public String hostAddress = "-16384";

    /**
     * Polls the player position every 500 ms while handlerActive holds, passing each position to
     * updateStall and then storing it as lastPosition. On the first nonzero position it back-dates
     * playback start by that position, raising startupDelay and bufferingEnd only when the
     * back-dated values are larger. Any exception ends the polling.
     */
    public Runnable stallDetector = new Runnable() {

        public boolean started;

        @Override
        public void run() {
            MediaPlayer mediaPlayer = player;
            if (mediaPlayer != null && handlerActive) {
                try {
                    int progress = mediaPlayer.getCurrentPosition();

                    if (!started && progress != 0) {
                        started = true;
                        long current1 = SystemClock.elapsedRealtime();
                        long current2 = UtilityFunctions.millisToSeconds(System.currentTimeMillis() - progress);

                        // For example elapsed 10000 ms, position 1500 ms and endPosition 8000 give
                        // 10000 - 1500 - 8000 = 500 ms.
                        long time = (current1 - progress) - endPosition;
                        if (time > startupDelay) {
                            startupDelay = (int) time;
                        }

                        if (current2 > bufferingEnd) {
                            bufferingEnd = current2;
                        }
                    }

                    updateStall(progress);

                    lastPosition = progress;

                    handler.postDelayed(this, 500);
                } catch (Exception e) {
                    stopHandler(stallDetector);
                    Diagnostics.logMessage(LogLevel.WARNING.low, TAG, "Ex in stall detector.", e);
                }
            }
        }
    };

    public VideoTestPlayer(Context context, String videoUrl, CellStateInput connectionType, PlayerListener listener) {
        super(context, connectionType, listener);

        this.videoUrl = videoUrl;
        this.connectionType2 = connectionType.getName();
    }

    /**
     * Builds the 13-field record in the order of the format string. contentId and maxDuration
     * become -32768 when they contain a bracket or comma, characters that would split the record;
     * a null contentId also gives -32768, but a null maxDuration gives -16384. The English locale
     * keeps a dot in the %f value of averageRate.
     */
    @Override
    public final String getTag() {
        //[%f,%s,%d,%d,%s,%s,%s,%d,%s,%d,%d,%s,%s]
        String s1 = contentId != null && !contentId.matches(".*[\\[,\\]].*")
                ? contentId
                : "-32768";
        String s2 = maxDuration != null
                ? !maxDuration.matches(".*[\\[,\\]].*")
                ? maxDuration
                : "-32768"
                : "-16384";
        return String.format(Locale.ENGLISH,
                "[%f,%s,%d,%d,%s,%s,%s,%d,%s,%d,%d,%s,%s]",
                averageRate,
                videoId,
                frameHeight,
                frameWidth,
                sessionId,
                url,
                userAgent,
                bitrate,
                s1,
                segmentDuration,
                droppedFrames,
                connectionType2,
                s2);
    }

    /**
     * Creates a fresh muted player with this object as every listener, then resolves the host
     * before setting the data source, so a DNS failure reports DNS_ERROR without opening the
     * stream.
     */
    @Override
    public final void onTick() {
        try {
            player = new MediaPlayer();
            player.setVolume(0f, 0f);
            player.setOnPreparedListener(this);
            player.setOnVideoSizeChangedListener(this);
            player.setOnBufferingUpdateListener(this);
            player.setOnCompletionListener(this);
            player.setOnErrorListener(this);
            player.setOnInfoListener(this);

            if (resolveHost(videoUrl)) {
                // sessionStart holds the byte reading that onCompletion later subtracts from
                // playStart.
                sessionStart = ResultReporter.create(true, qualityLevel, connectionType);

                startPosition = SystemClock.elapsedRealtime();
                player.setDataSource(videoUrl);
                // When paused the data source is set but prepareAsync is not called, so no
                // playback callbacks follow from here.
                if (!paused) player.prepareAsync();
            } else {
                ((VideoTestRunner.ResultCallback) listener).onResult(ErrorCode.DNS_ERROR.getCode());
            }
        } catch (IOException e) {
            // Setup failures report at once without going through onCompletion, mapping
            // IOException, IllegalStateException and any other exception to three different codes.
            Diagnostics.logMessage(LogLevel.WARNING.low, TAG, "VideoTest Init Error - Network not available", e);
            ((VideoTestRunner.ResultCallback) listener).onResult(ErrorCode.UNABLE_TO_START.getCode());
        } catch (IllegalStateException e) {
            Diagnostics.logMessage(LogLevel.WARNING.low, TAG, "VideoTest Init Error - IllegalState", e);
            ((VideoTestRunner.ResultCallback) listener).onResult(ErrorCode.MEDIA_INVALID_STATE.getCode());
        } catch (Exception e) {
            Diagnostics.logMessage(LogLevel.ERROR.low, TAG, "VideoTest Init Error", e);
            ((VideoTestRunner.ResultCallback) listener).onResult(ErrorCode.ERROR.getCode());
        }
    }

    /**
     * Stops a running player only once, by clearing handlerActive first, then always runs
     * onCompletion; with a null player that reports ERROR unless the state is UNKNOWN_STATUS.
     */
    @Override
    public final void onStop() {
        Diagnostics.logMessage(LogLevel.DEBUG.low, TAG, MessageBuilder.start("Video test shut down - ").append(playbackState).toString(), null);

        if (player != null && handlerActive) {
            handlerActive = false;
            player.stop();
        }

        onCompletion(player);
    }

    /**
     * errorCount keeps the highest percent seen, so only rises count: 10, 10, 30 counts two
     * updates. Each counted rise refreshes playStart with a new byte reading, which makes
     * playStart - sessionStart in onCompletion cover bytes up to the latest rise, and 100 percent
     * stamps lastFrameTime.
     */
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (percent > errorCount) {
            Diagnostics.logMessage(LogLevel.DEBUG.low, TAG, "BUFFERING UPDATE: " + percent, null);
            errorCount = percent;
            playStart = ResultReporter.create(true, qualityLevel, connectionType);

            if (bufferingCount == -32768) bufferingCount = 0;
            bufferingCount++;

            if (percent == 100) {
                lastFrameTime = SystemClock.elapsedRealtime();
            }
        }
    }

    /**
     * Shared end path: stops the stall detector, stops, resets and releases the player and nulls
     * the field even when release throws, then derives results and reports playbackState to the
     * listener.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mp != null) {
            final long completionTime = SystemClock.elapsedRealtime();

            stopHandler(stallDetector);

            Diagnostics.logMessage(LogLevel.DEBUG.low, TAG, "ON COMPLETION", null);


            try {
                if (mp.isPlaying()) mp.stop();
                mp.reset();
                mp.release();
                player = null;
            } catch (Exception e) {
                player = null;
            }

            // An UNKNOWN_STATUS state returns after cleanup without reporting anything.
            if (playbackState == ErrorCode.UNKNOWN_STATUS.getCode()) {
                Diagnostics.logMessage(LogLevel.DEBUG.low, TAG, "RETURN ON UNKNOWN STATUS", null);
                return;
            }

            if (stallCount == -32768) stallCount = 0;

            // bufferingEnd is set by onPrepared, RENDERING_START and the stall detector; when it
            // is not positive the test counts as never started and becomes UNABLE_TO_START unless
            // it is already ERROR.
            if (bufferingEnd > 0) {
                // minBitrate gets the milliseconds from playback start to completion, and
                // videoHeight the startup plus prepare delay; startupDelay 40 and prepareDelay 900
                // give 940.
                minBitrate = (int) (completionTime - bufferingStart);
                videoHeight = startupDelay + prepareDelay;

                if (lastFrameTime != -32768) {
                    // Adds the time from playback start to a full buffer; with videoHeight 940,
                    // lastFrameTime 12000 and bufferingStart 10000 this is 940 + 2000 = 2940 ms.
                    firstFrameDelay = (int) (videoHeight + (lastFrameTime - bufferingStart));
                }

                if (playStart > 0 && sessionStart > 0) {
                    pauseStart = playStart - sessionStart;
                }

                if (firstFrameDelay > 0 && pauseStart > 0) {
                    // The cast comes before dividing, so nothing is truncated; a byte difference
                    // of 500000 over 2940 ms gives 500000 / 2940 * 8 ≈ 1360.5.
                    bitrate2 = (double) pauseStart / firstFrameDelay * 8;
                }

                try {
                    // Connectivity change, timeout and error skip the second read of the URL for
                    // metadata.
                    if (playbackState == ErrorCode.VIDEO_CONNECTIVITY_CHANGE.getCode() || playbackState == ErrorCode.TIMEOUT.getCode() || playbackState == ErrorCode.ERROR.getCode()) {
                        // metadata extraction is skipped for these states
                    } else {
                        ConnectionType type = ConnectionInformation.getActiveConnectionType(context);
                        // Metadata is read only on a mobile or Wi-Fi connection; otherwise the
                        // state becomes CONNECTIVITY_ISSUE unless it is TIMEOUT.
                        if (UtilityFunctions.isMobile(type) || UtilityFunctions.isWifi(type)) {
                            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                            mmr.setDataSource(videoUrl, Collections.emptyMap());

                            String value = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
                            // The retriever gives the bitrate in bits per second, so averageRate
                            // is in kbps.
                            if (value != null) averageRate = Double.parseDouble(value) / 1000;

                            mmr.release();


                            MediaExtractor extractor = new MediaExtractor();
                            extractor.setDataSource(videoUrl);
                            int trackCount = extractor.getTrackCount();
                            if (trackCount > 0) { //make sure there is at least 1 track
                                // Only the first track is read, whatever its type, and its MIME
                                // type goes into videoId.
                                MediaFormat format = extractor.getTrackFormat(0); //extract the info from the first track

                                if (format.containsKey(MediaFormat.KEY_MIME)) {
                                    videoId = format.getString(MediaFormat.KEY_MIME);
                                }

                                int sdk = Build.VERSION.SDK_INT, codec = 0;
                                String s = videoId;
                                if (s != null) {
                                    // Maps the MIME type to the codec number passed to CodecInfo;
                                    // AVC is 1 and any unlisted type stays 0.
                                    switch (s) {
                                        case MediaFormat.MIMETYPE_VIDEO_H263:
                                            codec = 2;
                                            break;
                                        case MediaFormat.MIMETYPE_VIDEO_MPEG4:
                                            codec = 3;
                                            break;
                                        case MediaFormat.MIMETYPE_VIDEO_VP8:
                                            codec = 4;
                                            break;
                                        case MediaFormat.MIMETYPE_VIDEO_VP9:
                                            codec = 5;
                                            break;
                                        case MediaFormat.MIMETYPE_VIDEO_MPEG2:
                                            codec = 6;
                                            break;
                                        case MediaFormat.MIMETYPE_VIDEO_HEVC:
                                            codec = 7;
                                            break;
                                        case MediaFormat.MIMETYPE_VIDEO_DOLBY_VISION:
                                            codec = 8;
                                            break;
                                        case MediaFormat.MIMETYPE_VIDEO_AVC:
                                            codec = 1;
                                            break;
                                    }
                                }

                                try {
                                    if (format.containsKey(MediaFormat.KEY_PROFILE)) {
                                        // url receives the profile name and userAgent the level
                                        // name, droppedFrames the frame rate and sessionId the
                                        // decoder name, all of which getTag writes out.
                                        url = CodecInfo.profileName(codec, format.getInteger(MediaFormat.KEY_PROFILE));
                                    }
                                    // The level is read only above API level 22.
                                    if (sdk > 22) {
                                        if (format.containsKey(MediaFormat.KEY_LEVEL)) {
                                            userAgent = CodecInfo.levelName(codec, format.getInteger(MediaFormat.KEY_LEVEL));
                                        }
                                    }

                                    if (format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                                        droppedFrames = format.getInteger(MediaFormat.KEY_FRAME_RATE);
                                    }
                                    extractor.release();
                                    // Creating a decoder for videoId yields the platform codec
                                    // name; it is released at once, and a type without a decoder
                                    // throws into the catch below.
                                    MediaCodec mediaCodec = MediaCodec.createDecoderByType(videoId); //create the decoder for the track's mime type
                                    sessionId = mediaCodec.getName();
                                    mediaCodec.release(); //release it, because I'm only getting info
                                } catch (Exception e) {
                                    // A metadata failure only turns COMPLETED into
                                    // UNABLE_TO_EXTRACT_METADATA; any other state keeps its code.
                                    if (playbackState == ErrorCode.COMPLETED.getCode()) {
                                        playbackState = ErrorCode.UNABLE_TO_EXTRACT_METADATA.getCode();
                                    }
                                    Diagnostics.logMessage(LogLevel.WARNING.low, TAG, "Connectivity Issue while extracting video info", e);

                                }

                            }
                        } else if (playbackState != ErrorCode.TIMEOUT.getCode()) {
                            playbackState = ErrorCode.CONNECTIVITY_ISSUE.getCode();
                        }
                    }
                } catch (Exception e) {
                    if (playbackState == ErrorCode.COMPLETED.getCode()) {
                        playbackState = ErrorCode.UNABLE_TO_EXTRACT_METADATA.getCode();
                    }
                    Diagnostics.logMessage(LogLevel.WARNING.low, TAG, "Connectivity Issue while extracting video info", e);
                }
            } else if (playbackState != ErrorCode.ERROR.getCode()) {
                playbackState = ErrorCode.UNABLE_TO_START.getCode();
            }

            // maxBitrate gets the whole test length from setDataSource to now, also when playback
            // never started.
            maxBitrate = (int) (SystemClock.elapsedRealtime() - startPosition);
        } else {
            // With no player, for example onStop after the player was released, the state becomes
            // ERROR unless it is UNKNOWN_STATUS.
            if (playbackState == ErrorCode.UNKNOWN_STATUS.getCode()) {
                Diagnostics.logMessage(LogLevel.DEBUG.low, TAG, "RETURN N UNKNOWN STATUS", null);
                return;
            }
            playbackState = ErrorCode.ERROR.getCode();
        }

        ((VideoTestRunner.ResultCallback) listener).onResult(playbackState);
    }

    /**
     * Pauses, stamps the error time in seconds and maps what and extra to small codes: server died
     * 1, not valid for progressive playback 2; extra IO 1, malformed 2, unsupported 3, timed out
     * 4, system 5; anything else 0. It then sets ERROR and ends through onCompletion, and
     * returning true keeps MediaPlayer from calling onCompletion a second time.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        paused = true;
        errorTime = UtilityFunctions.millisToSeconds(System.currentTimeMillis());
        int kind = 0;
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                kind = 1;
                break;
            case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                kind = 2;
                break;
        }
        errorKind = kind;
        kind = 0;
        switch (extra) {
            case MediaPlayer.MEDIA_ERROR_IO:
                kind = 1;
                break;
            case MediaPlayer.MEDIA_ERROR_MALFORMED:
                kind = 2;
                break;
            case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                kind = 3;
                break;
            case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                kind = 4;
                break;
            case MediaPlayer.MEDIA_ERROR_SYSTEM:
                kind = 5;
                break;
        }
        errorCode = kind;

        playbackState = ErrorCode.ERROR.getCode();
        onCompletion(player);
        return true;
    }

    /**
     * The ended flag marks an open stall: BUFFERING_START records wall and elapsed times, and the
     * matching BUFFERING_END adds a StallEvent of start seconds and duration, so starts at 20000
     * and 21200 elapsed give 1200 ms, then clears both times. Returns true for the three handled
     * codes and false for all others.
     */
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        final long elapsedTime = SystemClock.elapsedRealtime(), currentTime = System.currentTimeMillis();
        Diagnostics.logMessage(LogLevel.DEBUG.low, TAG, "ON INFO - " + what + " " + extra, null);

        switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                // Ignored while a stall is open or the position is negative, so a repeated start
                // does not move the open stall's start time.
                if (player.getCurrentPosition() < 0 || ended)
                    return true;
                ended = true;
                lastBufferTime = currentTime;
                totalBufferingTime = elapsedTime;
                Diagnostics.logMessage(LogLevel.DEBUG.low, TAG, "START BUFFERING", null);

                return true;
            case 702://MediaPlayer.MEDIA_INFO_BUFFERING_END:
                if (ended) {
                    StallEvent sl = new StallEvent(UtilityFunctions.millisToSeconds(lastBufferTime), (int) (elapsedTime - totalBufferingTime));
                    totalBufferingTime = 0;
                    lastBufferTime = -16384;
                    samples.add(sl); //stall detector
                    Diagnostics.logMessage(LogLevel.DEBUG.low, TAG, MessageBuilder.start("STARTING PLAYBACK AFTER BUFFER UNDERRUN: ").append(sl.toString()).toString(), null);
                    ended = false;
                }

                return true;
            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                // Counts only after onPrepared set endPosition, and replaces the start times taken
                // there with the moment the first frame renders.
                if (endPosition > 0) {
                    bufferingStart = elapsedTime;
                    bufferingEnd = UtilityFunctions.millisToSeconds(currentTime);
                    startupDelay = (int) (bufferingStart - endPosition);
                    Diagnostics.logMessage(LogLevel.DEBUG.low, TAG, "FIRST FRAME UPDATED - RENDERING_START", null);
                }
                return true;
        }

        return false;
    }

    /**
     * Records the prepare time since setDataSource, then, unless handlerActive is already set,
     * stores the duration in bitrate, starts polling and playback, and takes startupDelay as the
     * time player.start() took; RENDERING_START and the stall detector may later replace it.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        prepareDelay = (int) (SystemClock.elapsedRealtime() - startPosition);

        if (handlerActive) return;

        bitrate = player.getDuration();
        startHandler(stallDetector);

        endPosition = SystemClock.elapsedRealtime();
        player.start();
        bufferingStart = SystemClock.elapsedRealtime();
        startupDelay = (int) (bufferingStart - endPosition);
        bufferingEnd = UtilityFunctions.millisToSeconds(System.currentTimeMillis());

        Diagnostics.logMessage(LogLevel.DEBUG.low, TAG, "Video Playback STARTED", null);
    }


    /**
     * A zero dimension, which the platform reports while the size is unknown or there is no video,
     * is stored as -32768.
     */
    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        Diagnostics.logMessage(LogLevel.DEBUG.low, TAG, "onVideoSizeChanged " + width + ", " + height, null);
        frameHeight = width == 0 ? -32768 : width;
        frameWidth = height == 0 ? -32768 : height;
    }

    /**
     * Parses the URL and looks up its host once, storing address and host name; a malformed URL or
     * failed lookup logs, returns false and leaves both fields as they were.
     */
    public final boolean resolveHost(String url) {
        try {
            // save ip and host
            URL url2 = new URL(url);

            InetAddress ipAddr = InetAddress.getByName(url2.getHost());
            hostAddress = ipAddr.getHostAddress();
            hostName = ipAddr.getHostName();

            return true;

        } catch (Exception e) {
            Diagnostics.logMessage(LogLevel.WARNING.low, TAG, "Cannot get host for video test.", e);
        }

        return false;
    }

    /**
     * One stall: timestampMs holds the millisToSeconds value of the stall's start wall time and
     * durationMs the elapsed milliseconds, printed as for example [123,1200].
     */
    public static final class StallEvent {
        public final long timestampMs;
        public final int durationMs;

        public StallEvent(long l, int i) {
            timestampMs = l;
            durationMs = i;
        }

        @Override
        public String toString() {
            return String.format(Locale.ENGLISH, "[%d,%d]", timestampMs, durationMs);
        }
    }
}
