package app.telemetry;

import android.content.Context;
import android.os.Looper;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.BandwidthMeter;

/**
 * Builds the ExoPlayer of a video test on the player's thread, with the test's track selector,
 * load control and bandwidth meter, and the given renderers (the platform's decoders by default).
 */
public class PlayerFactory {
    public final RenderersFactory renderersFactory;

    public PlayerFactory(Context context) {
        this(new DefaultRenderersFactory(context));
    }

    public PlayerFactory(RenderersFactory renderersFactory) {
        this.renderersFactory = renderersFactory;
    }

    public ExoPlayer create(Context context, Looper looper, TrackSelector trackSelector, LoadControl loadControl,
                            BandwidthMeter bandwidthMeter) {
        ExoPlayer.Builder builder = new ExoPlayer.Builder(context, renderersFactory).setLooper(looper)
                .setLoadControl(loadControl).setBandwidthMeter(bandwidthMeter);
        if (trackSelector != null) {
            builder.setTrackSelector(trackSelector);
        }
        return builder.build();
    }
}
