package com.cyleren.sdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.telemetry.CellStateInput;
import app.telemetry.ErrorCode;
import app.telemetry.Logger;
import app.telemetry.ThroughputSnapshot;

/**
 * Runs one progressive video test: VideoTestPlayer plays the test's link on its own looper thread
 * until it reports its playbackState, or until the test's timeout passes, when the player is
 * stopped with TIMEOUT. The player's figures then go into the video record.
 */
public final class VideoTestRunner {
    private static final String TAG = "TTQoSVideoTest";

    /** Hears the one playbackState code a player run ends with. */
    public interface ResultCallback extends QoSVideoPlayer.PlayerListener {
        void onResult(int playbackState);
    }

    public static ThroughputSnapshot run(Context context, CellStateInput config, ThroughputSnapshot record) {
        final CountDownLatch done = new CountDownLatch(1);
        final VideoTestPlayer player = new VideoTestPlayer(context, config.getName(), config, (ResultCallback) state -> done.countDown());
        HandlerThread thread = new HandlerThread(TAG);
        thread.start();
        Handler handler = new Handler(thread.getLooper());
        try {
            handler.post(new BoundTaskRunnable(player));
            if (!done.await(player.timeoutMs, TimeUnit.MILLISECONDS)) {
                handler.post(() -> {
                    player.playbackState = ErrorCode.TIMEOUT.getCode();
                    player.onStop();
                });
                done.await(player.timeoutMs, TimeUnit.MILLISECONDS);
            }
        } catch (InterruptedException e) {
            Logger.error(TAG, "Video test interrupted", e);
            Thread.currentThread().interrupt();
        } finally {
            thread.quitSafely();
        }
        record.formattedSnapshot = player.getTag();
        record.testStatus = player.playbackState;
        record.errorCode = player.playbackState;
        record.latencyMs = player.startupDelay;
        record.elapsedTimeMs = player.maxBitrate;
        // The bytes received between the start and the last buffering update, over the time the
        // stream took to buffer, as VideoTestPlayer measures them.
        record.downloadBytes = player.pauseStart;
        record.downloadDurationMs = player.firstFrameDelay;
        record.downloadThroughput = (int) player.bitrate2;
        return record;
    }
}
