package app.telemetry;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;

import media.PlayerDataSourceFactory;

public final class HlsSourceFactory {
    /**
     * adaptive selects the MediaItem overload, otherwise the Uri overload. Both go through the
     * same data source factory.
     */
    public static MediaSource createHlsSource(Context context, Uri hlsUri, boolean adaptive) {
        PlayerDataSourceFactory dataSourceFactory = new PlayerDataSourceFactory(context, "exoplayer");
        HlsMediaSource.Factory factory = new HlsMediaSource.Factory(dataSourceFactory);
        if (adaptive) {
            MediaItem mp4Source = MediaItem.fromUri(hlsUri);
            return factory.createMediaSource(mp4Source);
        } else {
            return factory.createMediaSource(hlsUri);
        }
    }
}
