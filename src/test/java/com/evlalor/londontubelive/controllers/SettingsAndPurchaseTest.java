package com.evlalor.londontubelive.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;

import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;

import com.android.billingclient.api.BillingClient;
import com.evlalor.londontubelive.R;
import com.github.barteksc.pdfviewer.PDFView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.ui.FavoritesFragment;

/** Tube map, the settings screen over AppPrefs' keys, and the remove-ads purchase. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndPurchaseTest {

    @Before
    public void freshStore() throws Exception {
        BillingClient.resetForTest();
        java.lang.reflect.Field instance = InAppPurchaseManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static MainActivity startMain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static SettingsActivity.SettingsFragment openSettings() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        return (SettingsActivity.SettingsFragment) settings.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void mapOpensTheTubeMapAtZoomThree() {
        MainActivity activity = startMain();
        PDFView map = activity.findViewById(R.id.map);
        assertTrue(map.getPageCount() > 0);
        assertEquals(3f, map.getZoom(), 0f);
    }

    @Test
    public void drawerOpensSettingsWhereTheStartScreenIsChosen() {
        MainActivity activity = startMain();
        ListView drawer = activity.findViewById(R.id.left_drawer);
        shadowOf(activity).getNextStartedActivity(); // the onboarding screen
        drawer.performItemClick(drawer.getChildAt(4), 4, 4);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());

        ((ListPreference) openSettings().findPreference("open_app_screen")).setValue("favorites");

        MainActivity next = startMain();
        assertTrue(next.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof FavoritesFragment);
        testing.Timers.cancelAll(next);
    }

    private static boolean keyboardShown() {
        InputMethodManager input = (InputMethodManager) RuntimeEnvironment.getApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
        return shadowOf(input).isSoftInputVisible();
    }

    @Test
    public void keyboardOnStartupSettingDecidesWhetherSearchOpens() {
        CheckBoxPreference keyboard = (CheckBoxPreference) openSettings().findPreference("keyboard_on_startup");
        keyboard.setChecked(false);
        startMain();
        assertFalse(keyboardShown());

        keyboard.setChecked(true);
        startMain();
        assertTrue(keyboardShown());
    }

    @Test
    public void unpaidStoreKeepsTheBannerAndAFailedPurchaseChangesNothing() {
        MainActivity activity = startMain();
        View ads = activity.findViewById(R.id.ads);
        assertEquals(View.VISIBLE, ads.getVisibility());
        assertFalse(InAppPurchaseManager.hasRemovedAds(activity));

        openSettings().findPreference("remove_ads").performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, ads.getVisibility());
        assertFalse(InAppPurchaseManager.hasRemovedAds(activity));
    }

    @Test
    public void boughtItemRemovesTheBannerAndIsRecorded() {
        MainActivity activity = startMain();
        openSettings().findPreference("remove_ads").performClick();

        BillingClient.completePurchaseForTest("ltl_remove_ads");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.GONE, activity.findViewById(R.id.ads).getVisibility());
        assertTrue(InAppPurchaseManager.hasRemovedAds(activity));
    }

    @Test
    public void ownedItemRemovesTheBannerAtStart() {
        BillingClient.completePurchaseForTest("ltl_remove_ads");

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity activity = controller.get();

        assertEquals(View.GONE, activity.findViewById(R.id.ads).getVisibility());
        assertTrue(InAppPurchaseManager.hasRemovedAds(activity));

        // later resumes keep the ads away
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(View.GONE, activity.findViewById(R.id.ads).getVisibility());
    }
}
