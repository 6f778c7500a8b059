package app.telemetry;

import android.os.Handler;

import com.google.android.exoplayer2.BaseRenderer;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.FormatHolder;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.decoder.DecoderInputBuffer;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.text.TextOutput;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

/**
 * A plain stand-in for ExoPlayer's audio renderer, for tests under Robolectric (which has no media
 * decoder): it takes the stream's audio samples as playback reaches them and drops them, so the
 * player loads, buffers and plays the stream at the clock's pace without decoding it.
 */
final class StandInRenderers implements RenderersFactory {
    @Override
    public Renderer[] createRenderers(Handler eventHandler, VideoRendererEventListener videoListener,
                                      AudioRendererEventListener audioListener, TextOutput textOutput,
                                      MetadataOutput metadataOutput) {
        return new Renderer[]{new SampleSink()};
    }

    static final class SampleSink extends BaseRenderer {
        private final FormatHolder formatHolder = new FormatHolder();
        private final DecoderInputBuffer buffer = new DecoderInputBuffer(DecoderInputBuffer.BUFFER_REPLACEMENT_MODE_NORMAL);
        private boolean pending;
        private long pendingTimeUs;
        private boolean ended;

        SampleSink() {
            super(C.TRACK_TYPE_AUDIO);
        }

        @Override
        public String getName() {
            return "SampleSink";
        }

        @Override
        public int supportsFormat(Format format) {
            return RendererCapabilities.create(MimeTypes.isAudio(format.sampleMimeType) ? C.FORMAT_HANDLED : C.FORMAT_UNSUPPORTED_TYPE);
        }

        @Override
        protected void onPositionReset(long positionUs, boolean joining) {
            pending = false;
            ended = false;
        }

        @Override
        public void render(long positionUs, long elapsedRealtimeUs) {
            while (!ended) {
                if (pending) {
                    if (pendingTimeUs > positionUs + 100_000) {
                        return;
                    }
                    pending = false;
                }
                buffer.clear();
                int read = readSource(formatHolder, buffer, 0);
                if (read != C.RESULT_BUFFER_READ) {
                    return;
                }
                if (buffer.isEndOfStream()) {
                    ended = true;
                    return;
                }
                pendingTimeUs = buffer.timeUs;
                pending = true;
            }
        }

        @Override
        public boolean isReady() {
            return pending || isSourceReady();
        }

        @Override
        public boolean isEnded() {
            return ended;
        }
    }
}
