package app.ui;

import static app.TransitFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evlalor.londontubelive.R;
import com.evlalor.londontubelive.controllers.MainActivity;
import com.evlalor.londontubelive.controllers.StationDepartureDetailController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.TransitFixture;
import app.core.FavoritesManager;
import app.model.Station;
import app.model.TubeLine;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** The favourites screen from the drawer, with live departures from the loopback transit server. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesFragmentTest {
    private final TransitFixture fixture = new TransitFixture();
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        TransitFixture.writeDatabase(context);
    }

    @After
    public void tearDown() {
        fixture.stop();
        for (MainActivity shown : shownActivities) testing.Timers.cancelAll(shown);
    }

    private final java.util.List<MainActivity> shownActivities = new java.util.ArrayList<>();

    private MainActivity showFavourites() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shownActivities.add(activity);
        ((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void eachFavouriteShowsItsLinesNextTrainsAndARowOpensTheDepartureDetail() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        fixture.data.train("OXC", TransitFixture.BAKERLOO, "1", "Southbound - Platform 1", "Southbound", "Elephant & Castle", "201", now + 150)
                .train("OXC", TransitFixture.VICTORIA, "3", "Southbound - Platform 3", "Southbound", "Brixton", "301", now + 600);
        FavoritesManager.addFavorite(context, TransitFixture.OXC);
        fixture.start(context);

        MainActivity activity = showFavourites();
        StickyListHeadersListView list = activity.findViewById(R.id.listSticky);
        assertTrue(waitFor(10000, () -> list.getAdapter().getCount() == 2));

        LineStatusAdapter adapter = (LineStatusAdapter) list.getAdapter();
        assertEquals("Oxford Circus", text(adapter.getHeaderView(0, null, list), R.id.title));
        View bakerloo = adapter.getView(0, null, list.getWrappedList());
        assertEquals("Bakerloo", text(bakerloo, R.id.title));
        assertEquals("Southbound - Platform 1: Elephant & Castle (2 mins)", text(bakerloo, R.id.subtitle));
        assertEquals("Southbound - Platform 3: Brixton (9 mins)", text(adapter.getView(1, null, list.getWrappedList()), R.id.subtitle));

        list.getWrappedList().performItemClick(null, 0, 0);
        Intent detail;
        do {
            detail = shadowOf(activity).getNextStartedActivity();
        } while (!detail.getComponent().getClassName().equals(StationDepartureDetailController.class.getName()));
        assertEquals("Oxford Circus", ((Station) detail.getSerializableExtra("Station")).getName());
        assertEquals("Bakerloo", ((TubeLine) detail.getSerializableExtra("Line")).getName());
    }

    @Test
    public void favouritesOpenAgainFromTheDrawerAfterBackToTheMap() throws Exception {
        fixture.start(context);
        MainActivity activity = showFavourites();
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MapFragment);

        ((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof FavoritesFragment);
    }

    private static int failedAlerts() {
        int count = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog instanceof AlertDialog && "Failed".equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle())))
                count++;
        return count;
    }

    @Test
    public void noFavouritesShowTheEmptyViewAndFailuresAlertOnTheFirstAndFourth() throws Exception {
        fixture.start(context);
        fixture.server.setDown(true);
        MainActivity activity = showFavourites();
        waitFor(1500, () -> false);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.invalidContainer).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.listSticky).getVisibility());
        assertEquals(0, failedAlerts());

        FavoritesFragment fragment = (FavoritesFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        FavoritesManager.addFavorite(context, TransitFixture.OXC);
        int[] alertsAfter = { 1, 1, 1, 2 };
        for (int expected : alertsAfter) {
            // As MainActivity does on resume: favourites are read again and fetched at once.
            fragment.onResume();
            if (expected > failedAlerts()) waitFor(5000, () -> failedAlerts() == expected);
            else waitFor(2000, () -> false);
            assertEquals(expected, failedAlerts());
        }
        waitFor(1000, () -> false);
        assertEquals(2, failedAlerts());
    }
}
