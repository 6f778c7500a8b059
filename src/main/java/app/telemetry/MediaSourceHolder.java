/*
 * Wraps one mutable MediaSource reference in a class declared Serializable.
 */
package app.telemetry;

import com.google.android.exoplayer2.source.MediaSource;

import java.io.Serializable;

public final class MediaSourceHolder implements Serializable {
    public MediaSource mediaSource;

    public MediaSourceHolder(MediaSource mediaSource) {
        this.mediaSource = mediaSource;
    }

}
