package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.BannerView;
import com.appodeal.consent.ConsentManager;
import com.appodeal.consent.cache.PrivacyPreferences;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import testing.LoopbackServer;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest
{
	private static final int BANNER_ID = 0x7f0a0001;

	private Activity activity;
	private RelativeLayout adsLayout;
	private AdManager ads;
	private LoopbackServer server;

	@Before
	public void setUp() throws Exception
	{
		// the SDK and AdManager live for the process; each test starts them afresh
		setStatic(AdManager.class, "instance", null);
		((Map<?, ?>) getStatic(Appodeal.class, "slots")).clear();
		setStatic(ConsentManager.class, "privacyPreferences", new PrivacyPreferences());
		setStatic(ConsentManager.class, "information", null);
		setStatic(ConsentManager.class, "status", ConsentManager.ConsentStatus.Unknown);
		server = new LoopbackServer().answer("/form", "<html>consent</html>");
		ConsentManager.setConsentUrl(server.url("/consent"));

		// as in the app, the ads start while the screen is created
		ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
		activity = controller.get();
		adsLayout = new RelativeLayout(activity);
		adsLayout.setVisibility(View.GONE);
		activity.setContentView(adsLayout, new ViewGroup.LayoutParams(-1, -2));
		ads = AdManager.getInstance(activity);
		ads.configureAds(activity);
		ads.initAds(activity);
		controller.start().resume().visible();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void tearDown() throws Exception
	{
		server.close();
		// later test classes start the app afresh, without a consent server
		ConsentManager.setConsentUrl(null);
		setStatic(AdManager.class, "instance", null);
		((Map<?, ?>) getStatic(Appodeal.class, "slots")).clear();
		setStatic(ConsentManager.class, "privacyPreferences", new PrivacyPreferences());
		setStatic(ConsentManager.class, "information", null);
		setStatic(ConsentManager.class, "status", ConsentManager.ConsentStatus.Unknown);
	}

	private void answerConsent(boolean required)
	{
		server.answer("/consent", "{\"cmp\":\"none\",\"consent\":{\"required\":" + required + "},\"form_url\":\"" + server.url("/form") + "\"}");
	}

	// the consent server answers on another thread; its answer reaches the main looper
	private static void idleUntil(BooleanSupplier condition) throws InterruptedException
	{
		for(int i = 0; i < 500 && !condition.getAsBoolean(); i++)
		{
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	private static Object getStatic(Class<?> type, String name) throws Exception
	{
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(null);
	}

	private static void setStatic(Class<?> type, String name, Object value) throws Exception
	{
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	@Test
	public void bannerIsShownInTheAdsLayoutUntilDestroyed()
	{
		ads.showBanner(adsLayout, activity, BANNER_ID);

		BannerView banner = (BannerView) adsLayout.findViewById(BANNER_ID);
		assertEquals(View.VISIBLE, adsLayout.getVisibility());
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertEquals(1, banner.getChildCount());

		ads.onActivityPaused(activity);
		assertEquals(View.GONE, banner.getVisibility());
		ads.onActivityResumed(activity);
		assertEquals(View.VISIBLE, banner.getVisibility());

		ads.destroyBanner();
		assertEquals(View.GONE, adsLayout.getVisibility());
	}

	@Test
	public void interstitialIsShownOnlyOncePerInterval()
	{
		assertTrue(ads.canShowInterstitial(activity));
		ads.showInterstitial(activity);

		Dialog shown = ShadowDialog.getLatestDialog();
		assertTrue(shown.isShowing());
		long last = AppPrefs.lastInterstitialShown(activity);
		assertTrue(System.currentTimeMillis() - last < 10000);

		shown.dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(Appodeal.isLoaded(Appodeal.INTERSTITIAL));
		assertFalse(ads.canShowInterstitial(activity));
		ads.showInterstitial(activity);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		AppPrefs.setLastInterstitialShown(activity, System.currentTimeMillis() - AdManager.INTERSTITIAL_INTERVAL_MS - 1);
		assertTrue(ads.canShowInterstitial(activity));
	}

	@Test
	public void consentIsAskedAtStartAndChangedFromThePrivacyPage() throws Exception
	{
		answerConsent(true);
		ads.updateConsent(activity, false);
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

		AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(form.isShowing());
		assertTrue(ads.isReadyToShow());
		form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ConsentManager.ConsentStatus.Obtained, ConsentManager.getStatus());
		assertTrue(ConsentManager.hasConsent());

		// once given, start does not ask again; the privacy page's link does
		final int asked = server.requests.size();
		ads.updateConsent(activity, false);
		idleUntil(() -> server.requests.size() == asked + 2);
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		final AtomicBoolean done = new AtomicBoolean();
		ads.requestConsent(activity, () -> done.set(true));
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != form);
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(again.isShowing());
		again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(done.get());
		assertFalse(ConsentManager.hasConsent());
	}

	@Test
	public void noConsentFormWhereConsentDoesNotApply() throws Exception
	{
		answerConsent(false);
		final AtomicBoolean done = new AtomicBoolean();
		ads.requestConsent(activity, () -> done.set(true));
		idleUntil(done::get);

		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(ads.isReadyToShow());
	}
}
