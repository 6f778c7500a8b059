// Stand-in for the explorestack IAB SDK (not served here): showing a full-screen MRAID ad (h),
// here as a plain dialog holding the creative in a WebView, with a close button.
package com.explorestack.iab.mraid;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;

public final class MraidActivity {

    private MraidActivity() {
    }

    public static void h(Activity activity, b_2 mraidInterstitial, i_2 type) {
        if (mraidInterstitial == null || !mraidInterstitial.isReady()) {
            if (mraidInterstitial != null) {
                mraidInterstitial.listener.onError(mraidInterstitial, MraidContent.ERROR_LOAD);
            }
            return;
        }
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        FrameLayout frame = new FrameLayout(activity);
        WebView webView = new WebView(activity);
        webView.loadDataWithBaseURL(null, mraidInterstitial.html, "text/html", "UTF-8", null);
        frame.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Button close = new Button(activity);
        close.setText("Close");
        close.setOnClickListener(v -> dialog.dismiss());
        frame.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        dialog.setContentView(frame);
        dialog.setOnDismissListener(d -> mraidInterstitial.listener.onClose(mraidInterstitial));
        dialog.show();
        mraidInterstitial.listener.onShown(mraidInterstitial);
    }
}
