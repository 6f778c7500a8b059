// Stand-in for the explorestack IAB SDK (not served here): a full-screen MRAID ad, under the
// obfuscated names the adapters use (u: builder; t: load; n: release).
package com.explorestack.iab.mraid;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class b_2 {

    final Context context;
    final String placementType;
    final v2.a_2 cacheControl;
    final boolean isTag;
    final MraidInterstitialListener listener;
    final int skipTime;
    final int closeTime;
    String html;
    boolean released;

    private b_2(Builder builder, Context context) {
        this.context = context;
        this.placementType = builder.placementType;
        this.cacheControl = builder.cacheControl;
        this.isTag = builder.isTag;
        this.listener = builder.listener;
        this.skipTime = builder.skipTime;
        this.closeTime = builder.closeTime;
    }

    public static Builder u() {
        return new Builder();
    }

    // Loads the creative off the main thread and reports to the listener on it.
    public void t(final String creative) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            final String loaded = MraidContent.load(creative, isTag);
            main.post(() -> {
                if (released) {
                    return;
                }
                if (loaded == null) {
                    listener.onError(this, MraidContent.ERROR_LOAD);
                } else {
                    html = loaded;
                    listener.onLoaded(this);
                }
            });
        }).start();
    }

    public boolean isReady() {
        return html != null && !released;
    }

    public void n() {
        released = true;
        html = null;
    }

    public static class Builder {
        String placementType;
        v2.a_2 cacheControl = v2.a_2.FullLoad;
        boolean isTag;
        MraidInterstitialListener listener;
        int skipTime;
        int closeTime;

        public Builder d(String placementType) {
            this.placementType = placementType;
            return this;
        }

        public Builder e(v2.a_2 cacheControl) {
            this.cacheControl = cacheControl;
            return this;
        }

        public Builder j(boolean isTag) {
            this.isTag = isTag;
            return this;
        }

        public Builder k(MraidInterstitialListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder g(int skipTime) {
            this.skipTime = skipTime;
            return this;
        }

        public Builder m(int closeTime) {
            this.closeTime = closeTime;
            return this;
        }

        public b_2 a(Context context) {
            return new b_2(this, context);
        }
    }
}
