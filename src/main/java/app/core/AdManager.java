package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.RelativeLayout;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.BannerView;
import com.appodeal.ads.InterstitialCallbacks;
import com.appodeal.consent.ConsentManager;
import com.evlalor.londontubelive.controllers.InAppPurchaseManager;

import java.lang.ref.WeakReference;

/**
 * The app's only way to the ad SDK: banners in each screen's ads layout, a capped interstitial and
 * the user's consent.
 */
public class AdManager
{
	// Least time between two interstitials
	public static final long INTERSTITIAL_INTERVAL_MS = 5 * 60 * 1000L;

	// The ad SDK's app key is a setting: meta-data of this name in the manifest
	public static final String APP_KEY_SETTING = "ads_app_key";

	private static AdManager instance;

	private final Context context;
	private WeakReference<RelativeLayout> bannerLayout = new WeakReference<>(null);

	private AdManager(Context context)
	{
		this.context = context.getApplicationContext();
	}

	public static synchronized AdManager getInstance(Context context)
	{
		if(instance == null)
			instance = new AdManager(context);

		return instance;
	}

	// Set up before the SDK starts: each shown interstitial restarts the frequency cap
	public void configureAds(Activity activity)
	{
		Appodeal.setInterstitialCallbacks(new InterstitialCallbacks()
		{
			@Override
			public void onInterstitialShown()
			{
				AppPrefs.setLastInterstitialShown(context, System.currentTimeMillis());
			}
		});
	}

	public void initAds(Activity activity)
	{
		if(!Appodeal.isInitialized(Appodeal.BANNER_VIEW | Appodeal.INTERSTITIAL))
			Appodeal.initialize(activity, appKey(), Appodeal.BANNER_VIEW | Appodeal.INTERSTITIAL);
	}

	private String appKey()
	{
		try
		{
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if(info.metaData != null)
				return info.metaData.getString(APP_KEY_SETTING, "");
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return "";
	}

	// Asks for consent where it applies and it is not yet given, or always when forced
	public void updateConsent(final Activity activity, final boolean force)
	{
		consent(activity, force, null);
	}

	// The privacy page's link to change consent; done runs once the form is closed
	public void requestConsent(Activity activity, Runnable done)
	{
		consent(activity, true, done);
	}

	private void consent(final Activity activity, final boolean force, final Runnable done)
	{
		ConsentManager.requestConsentInfoUpdate(activity, new Runnable()
		{
			@Override
			public void run()
			{
				ConsentManager.ConsentStatus status = ConsentManager.getStatus();
				if(!activity.isFinishing() && (status == ConsentManager.ConsentStatus.Required || (force && status == ConsentManager.ConsentStatus.Obtained)))
				{
					ConsentManager.showConsentForm(activity, done != null ? done : new Runnable()
					{
						@Override
						public void run()
						{
						}
					});
				}
				else if(done != null)
				{
					done.run();
				}
			}
		});
	}

	// The consent form can be shown: consent applies to this user
	public boolean isReadyToShow()
	{
		ConsentManager.ConsentStatus status = ConsentManager.getStatus();
		return status == ConsentManager.ConsentStatus.Required || status == ConsentManager.ConsentStatus.Obtained;
	}

	// Shows the banner in the screen's ads layout, in its banner view of the given id
	public void showBanner(RelativeLayout layout, Activity activity, int viewId)
	{
		if(layout == null || InAppPurchaseManager.hasRemovedAds(activity))
			return;

		initAds(activity);

		View view = layout.findViewById(viewId);
		if(view == null)
		{
			BannerView banner = new BannerView(activity);
			banner.setId(viewId);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			layout.addView(banner, params);
		}

		bannerLayout = new WeakReference<>(layout);
		Appodeal.setBannerViewId(viewId);
		if(Appodeal.show(activity, Appodeal.BANNER_VIEW))
			layout.setVisibility(View.VISIBLE);
	}

	public void destroyBanner()
	{
		Appodeal.destroy(Appodeal.BANNER_VIEW);

		RelativeLayout layout = bannerLayout.get();
		if(layout != null)
			layout.setVisibility(View.GONE);
	}

	public void onActivityResumed(Activity activity)
	{
		Appodeal.onResume(activity, Appodeal.BANNER_VIEW);
	}

	public void onActivityPaused(Activity activity)
	{
		Appodeal.hide(activity, Appodeal.BANNER_VIEW);
	}

	// An interstitial is loaded and the last one was shown long enough ago
	public boolean canShowInterstitial(Activity activity)
	{
		long sinceLast = System.currentTimeMillis() - AppPrefs.lastInterstitialShown(activity);
		return !InAppPurchaseManager.hasRemovedAds(activity) && Appodeal.isLoaded(Appodeal.INTERSTITIAL) && sinceLast >= INTERSTITIAL_INTERVAL_MS;
	}

	public void showInterstitial(Activity activity)
	{
		if(canShowInterstitial(activity))
			Appodeal.show(activity, Appodeal.INTERSTITIAL);
	}
}
