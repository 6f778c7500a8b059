/*
 * Wraps one ExoPlayer reference in a public mutable field of a Serializable class.
 */
package app.telemetry;

import com.google.android.exoplayer2.ExoPlayer;

import java.io.Serializable;

public final class PlayerHolder implements Serializable {
    public ExoPlayer exoPlayer;

    public PlayerHolder(ExoPlayer exoPlayer) {
        this.exoPlayer = exoPlayer;
    }
}
