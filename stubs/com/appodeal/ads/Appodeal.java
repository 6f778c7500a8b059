// Stand-in for the ad SDK (not served here): a plain host that shows a placeholder banner in the
// banner view the app names and a plain full-screen interstitial, so the app's ad code can run.
package com.appodeal.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class Appodeal {

    public static final int INTERSTITIAL = 3;
    public static final int BANNER_VIEW = 64;

    private static int initializedTypes;
    private static int loadedTypes;
    private static int bannerViewId;
    private static InterstitialCallbacks interstitialCallbacks;
    private static Dialog interstitial;

    private Appodeal() {
    }

    public static void initialize(Context context, String appKey, int adTypes) {
        initializedTypes |= adTypes;
        loadedTypes |= adTypes;
    }

    public static boolean isInitialized(int adType) {
        return (initializedTypes & adType) == adType;
    }

    public static boolean isLoaded(int adType) {
        return (loadedTypes & adType) == adType;
    }

    public static void setBannerViewId(int viewId) {
        bannerViewId = viewId;
    }

    public static void setInterstitialCallbacks(InterstitialCallbacks callbacks) {
        interstitialCallbacks = callbacks;
    }

    public static boolean show(Activity activity, int adType) {
        if (!isLoaded(adType)) {
            return false;
        }
        if (adType == BANNER_VIEW) {
            return showBanner(activity);
        }
        if (adType == INTERSTITIAL) {
            return showInterstitial(activity);
        }
        return false;
    }

    public static void hide(Activity activity, int adType) {
        if (adType == BANNER_VIEW) {
            View view = activity.findViewById(bannerViewId);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
    }

    public static void onResume(Activity activity, int adType) {
        if (adType == BANNER_VIEW && activity.findViewById(bannerViewId) instanceof BannerView) {
            show(activity, BANNER_VIEW);
        }
    }

    public static void destroy(int adType) {
        loadedTypes &= ~adType;
        initializedTypes &= ~adType;
    }

    private static boolean showBanner(Activity activity) {
        View view = activity.findViewById(bannerViewId);
        if (!(view instanceof BannerView)) {
            return false;
        }
        BannerView banner = (BannerView) view;
        if (banner.getChildCount() == 0) {
            TextView placeholder = new TextView(activity);
            placeholder.setText("Advertisement");
            placeholder.setGravity(Gravity.CENTER);
            placeholder.setBackgroundColor(Color.LTGRAY);
            int height = (int) (50 * activity.getResources().getDisplayMetrics().density);
            banner.addView(placeholder, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        }
        banner.setVisibility(View.VISIBLE);
        return true;
    }

    private static boolean showInterstitial(Activity activity) {
        if (activity.isFinishing() || (interstitial != null && interstitial.isShowing())) {
            return false;
        }
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        FrameLayout frame = new FrameLayout(activity);
        TextView text = new TextView(activity);
        text.setText("Advertisement");
        text.setTextColor(Color.WHITE);
        text.setGravity(Gravity.CENTER);
        frame.addView(text, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Button close = new Button(activity);
        close.setText("Close");
        close.setOnClickListener(v -> dialog.dismiss());
        frame.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        dialog.setContentView(frame);
        // the next interstitial is ready once this one is closed
        loadedTypes &= ~INTERSTITIAL;
        dialog.setOnDismissListener(d -> loadedTypes |= (initializedTypes & INTERSTITIAL));
        dialog.show();
        interstitial = dialog;
        if (interstitialCallbacks != null) {
            interstitialCallbacks.onInterstitialShown();
        }
        return true;
    }
}
