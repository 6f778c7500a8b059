package app.telemetry;

/**
 * Hears a video player's status, its steps (start, prepared, ready, buffering, pause, stop, end),
 * its errors, its position while it plays, and what it measured once it is released.
 */
public interface PlaybackEventListener {
    void onStatusChanged(String status);

    void onPlaybackInfo(PlaybackInfo playbackInfo);

    void onStart();

    void onBuffering();

    void onError(Media.Error error);

    void onEnd();

    void onReady();

    void onPause();

    void onStop();

    void onPrepared();

    void onProgress(long positionMs);
}
