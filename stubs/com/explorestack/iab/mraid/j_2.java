// Stand-in for the explorestack IAB SDK (not served here): an inline MRAID view, under the
// obfuscated names the adapters use (a_2: builder; m0: load; s0: the activity it shows over;
// V: destroy).
package com.explorestack.iab.mraid;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.FrameLayout;

public class j_2 extends FrameLayout {

    final String placementType;
    final v2.a_2 cacheControl;
    final boolean isTag;
    final MraidViewCallback listener;
    final int closeTime;
    private Activity activity;
    private boolean destroyed;

    private j_2(a_2 builder, Context context) {
        super(context);
        this.placementType = builder.placementType;
        this.cacheControl = builder.cacheControl;
        this.isTag = builder.isTag;
        this.listener = builder.listener;
        this.closeTime = builder.closeTime;
    }

    public void m0(final String creative) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            final String html = MraidContent.load(creative, isTag);
            main.post(() -> {
                if (destroyed) {
                    return;
                }
                if (html == null) {
                    listener.onError(this, MraidContent.ERROR_LOAD);
                    return;
                }
                WebView webView = new WebView(getContext());
                webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
                addView(webView);
                listener.onLoaded(this);
            });
        }).start();
    }

    public void s0(Activity activity) {
        this.activity = activity;
    }

    public Activity getShownActivity() {
        return activity;
    }

    public void V() {
        destroyed = true;
        removeAllViews();
    }

    public static class a_2 {
        String placementType;
        v2.a_2 cacheControl = v2.a_2.FullLoad;
        boolean isTag;
        MraidViewCallback listener;
        int closeTime;

        public a_2 u(String placementType) {
            this.placementType = placementType;
            return this;
        }

        public a_2 v(v2.a_2 cacheControl) {
            this.cacheControl = cacheControl;
            return this;
        }

        public a_2 A(boolean isTag) {
            this.isTag = isTag;
            return this;
        }

        public a_2 B(MraidViewCallback listener) {
            this.listener = listener;
            return this;
        }

        public a_2 D(int closeTime) {
            this.closeTime = closeTime;
            return this;
        }

        public j_2 c(Context context) {
            return new j_2(this, context);
        }
    }
}
