package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.evlalor.londontubelive.controllers.MainActivity;
import com.evlalor.londontubelive.controllers.RootApplication;
import com.karumi.dexter.DexterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;

/** Rating prompt, location fix, preferences backup and restore, and the app's dialogs. */
@RunWith(RobolectricTestRunner.class)
public class AppCoreJobsTest {

    private static final long DAY = 24L * 60 * 60 * 1000;
    private final Context app = RuntimeEnvironment.getApplication();

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        java.lang.reflect.Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    @Before
    public void freshProcess() throws Exception {
        setStatic(LocationHelper.class, "instance", null);
        setStatic(OnboardingState.class, "dismissed", false);
        setStatic(com.karumi.dexter.Dexter.class, "instance", null);
    }

    private SharedPreferences rater() {
        return app.getSharedPreferences("apprater", 0);
    }

    @Test
    public void startCountsALaunchForTheRatingPrompt() {
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(1, rater().getLong("launch_count", 0));
        assertTrue(rater().getLong("date_firstlaunch", 0) > 0);
    }

    @Test
    public void ratingIsAskedOnceFromTheFifthLaunchAndFourDays() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // five launches, but the first was only three days ago
        rater().edit().putLong("launch_count", 4).putLong("date_firstlaunch", System.currentTimeMillis() - 3 * DAY).commit();
        AppRater.recordLaunchAndMaybePrompt(activity);
        assertFalse(rater().getBoolean("dontshowagain", false));

        // four days, but only the fourth launch
        rater().edit().putLong("launch_count", 3).putLong("date_firstlaunch", System.currentTimeMillis() - 4 * DAY).commit();
        AppRater.recordLaunchAndMaybePrompt(activity);
        assertFalse(rater().getBoolean("dontshowagain", false));

        // fifth launch after four days: asked, and marked so it is not asked again
        AppRater.recordLaunchAndMaybePrompt(activity);
        assertTrue(rater().getBoolean("dontshowagain", false));
        assertEquals(5, rater().getLong("launch_count", 0));
    }

    @Test
    public void ratingSheetIsSkippedInOfflineMode() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        rater().edit().putLong("launch_count", 5).putLong("date_firstlaunch", System.currentTimeMillis() - 4 * DAY).commit();
        TubeCache.setOfflineMode(false);
        assertFalse(AppRater.shouldSkipRating(activity));
        TubeCache.setOfflineMode(true);
        try {
            assertTrue(AppRater.shouldSkipRating(activity));
        } finally {
            TubeCache.setOfflineMode(false);
        }
    }

    private Activity onboardedActivity() {
        OnboardingState.markOnboardingComplete(app);
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void locationFixComesFromTheLocationManagerOnceGranted() {
        Activity activity = onboardedActivity();
        OnboardingState.setDismissed();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(51.5074);
        here.setLongitude(-0.1278);
        here.setTime(System.currentTimeMillis());
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        List<Location> found = new ArrayList<>();
        LocationHelper.getInstance().addCallback(found::add);
        LocationHelper.getInstance().requestLocation(activity);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(LocationHelper.getInstance().hasFix());
        assertEquals(51.5074, LocationHelper.getInstance().getLastLocation().getLatitude(), 1e-9);
        assertEquals(-0.1278, found.get(0).getLongitude(), 1e-9);
    }

    @Test
    public void locationWaitsForOnboardingAndAsksThroughDexterWhenNotGranted() {
        Activity before = Robolectric.buildActivity(Activity.class).setup().get();
        LocationHelper.getInstance().requestLocation(before);
        assertNull(shadowOf(before).getNextStartedActivity());

        Activity activity = onboardedActivity();
        LocationHelper.getInstance().requestLocation(activity);
        assertEquals(DexterActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(LocationHelper.getInstance().hasFix());
    }

    private void awaitBackups(String... names) throws Exception {
        for (String name : names) {
            File file = new File(app.getCacheDir(), name + ".file");
            for (int i = 0; ; i++) {
                try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                    in.readObject();
                    break;
                } catch (Exception notYet) {
                    if (i > 100) throw notYet;
                    Thread.sleep(50);
                }
            }
        }
    }

    @Test
    public void preferencesBackedUpOnResumeAreRestoredAtStartWhenLost() throws Exception {
        SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(app);
        defaults.edit().putString("open_app_screen", "favorites").commit();
        app.getSharedPreferences("LTLRemovedAds", 0).edit().putBoolean("removed_ads", true).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        awaitBackups("default", "AppExplanation", "LTLRemovedAds", "LTTCache");

        // one file still valid: nothing is restored
        defaults.edit().clear().commit();
        ((RootApplication) app).onCreate();
        assertFalse(defaults.contains("open_app_screen"));

        // all lost: each comes back from its backup
        for (String name : new String[] { "AppExplanation", "LTLRemovedAds", "LTTCache" }) {
            app.getSharedPreferences(name, 0).edit().clear().commit();
        }
        ((RootApplication) app).onCreate();
        assertEquals("favorites", defaults.getString("open_app_screen", null));
        assertTrue(app.getSharedPreferences("LTLRemovedAds", 0).getBoolean("removed_ads", false));
        assertEquals(AppPrefs.OpenAppScreen.OPEN_APP_FAVORITES, AppPrefs.getOpenAppScreen(app));
    }

    @Test
    public void dialogsAreReplacedByTheNextAndAllDismissedWhenTheScreenStops() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();

        AlertDialogs.show(activity, "Invalid Journey", "The origin cannot be the same as the destination.");
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());

        Dialogs.showLoading(activity);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertFalse(alert.isShowing());
        assertTrue(loading.isShowing());

        controller.pause().stop();
        assertFalse(loading.isShowing());
    }
}
