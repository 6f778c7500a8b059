package app.telemetry;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.util.MimeTypes;

import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

public final class HlsSourceFactory {
    /**
     * adaptive builds the item from the Uri alone, otherwise as the former Uri overload did, with
     * the HLS MIME type set. Both go through the same data source factory.
     */
    public static MediaSource createHlsSource(Context context, Uri hlsUri, boolean adaptive) {
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context, "exoplayer");
        HlsMediaSource.Factory factory = new HlsMediaSource.Factory(dataSourceFactory);
        if (adaptive) {
            MediaItem mp4Source = MediaItem.fromUri(hlsUri);
            return factory.createMediaSource(mp4Source);
        } else {
            return factory.createMediaSource(new MediaItem.Builder().setUri(hlsUri).setMimeType(MimeTypes.APPLICATION_M3U8).build());
        }
    }
}
