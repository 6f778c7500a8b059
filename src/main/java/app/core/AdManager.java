package app.core;

import android.app.Activity;
import android.content.Context;
import android.widget.RelativeLayout;

/** Placeholder until the ads work lands. */
public class AdManager
{
    private static AdManager instance;

    public static synchronized AdManager getInstance(Context context)
    {
        if (instance == null)
            instance = new AdManager();
        return instance;
    }

    public void configureAds(Activity activity) {}
    public void initAds(Activity activity) {}
    public void updateConsent(Activity activity, boolean force) {}
    public void showBanner(RelativeLayout layout, Activity activity, int viewId) {}
    public void destroyBanner() {}
    public void onActivityResumed(Activity activity) {}
    public void onActivityPaused(Activity activity) {}
    public boolean isReadyToShow() { return false; }
    public void requestConsent(Activity activity, Runnable done) { done.run(); }
    public boolean canShowInterstitial(Activity activity) { return false; }
    public void showInterstitial(Activity activity) {}
}
