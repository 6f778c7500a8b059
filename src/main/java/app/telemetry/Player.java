package app.telemetry;

import com.google.android.exoplayer2.ExoPlayer;

/**
 * A video test's player as the video job drives it: the job sets its listeners, and cancels it
 * when the job is stopped.
 */
public abstract class Player {
    /** Hears the player's status, measurements and progress; cleared before the result is built. */
    public volatile PlaybackEventListener eventListener;
    /** Hears the player's events, failures and end, and the ExoPlayer it made. */
    public volatile Listener listener;

    /** Stops playback at once; what was measured so far is still handed on. */
    public abstract void cancel();

    /**
     * Whether the remote URL resolver serves this platform at this parser version: YouTube,
     * Facebook and Twitch links are resolved remotely from parser version 6 on (versions up to 5
     * have their own page parsers).
     */
    public static boolean supports(VideoPlatforms.Platform platform, int parserVersion) {
        switch (platform) {
            case YOUTUBE:
            case FACEBOOK:
            case TWITCH:
                return parserVersion >= 6;
            default:
                return false;
        }
    }

    public interface Listener extends TaskCallback {
        void onPlayerAttached(ExoPlayer exoPlayer);
    }
}
