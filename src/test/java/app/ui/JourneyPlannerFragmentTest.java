package app.ui;

import static app.TransitFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import com.evlalor.londontubelive.R;
import com.evlalor.londontubelive.controllers.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import app.TransitFixture;

/** The journey planner from the drawer, routing through the loopback transit server. */
@RunWith(RobolectricTestRunner.class)
public class JourneyPlannerFragmentTest {
    private final TransitFixture fixture = new TransitFixture();
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TransitFixture.writeDatabase(context,
                new Object[] { TransitFixture.BAKERLOO, TransitFixture.OXC, TransitFixture.VICTORIA, "Southbound", 3 });
        fixture.start(context);
        // the ads live for the process: start them afresh with this test's screen
        java.lang.reflect.Field instance = app.core.AdManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        java.lang.reflect.Field slots = com.appodeal.ads.Appodeal.class.getDeclaredField("slots");
        slots.setAccessible(true);
        ((java.util.Map<?, ?>) slots.get(null)).clear();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(null, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        fixture.stop();
    }

    /** Types into a station field and picks the first suggestion. */
    private void choose(int field, String typed) throws Exception {
        AppCompatAutoCompleteTextView input = activity.findViewById(field);
        input.setText(typed);
        assertTrue(waitFor(5000, () -> input.getAdapter().getCount() > 0 && input.getAdapter().getItem(0).toString().startsWith(typed)));
        input.getOnItemClickListener().onItemClick(null, null, 0, input.getAdapter().getItemId(0));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private View leg(int position) {
        ListView list = activity.findViewById(R.id.list);
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void aSearchIsFollowedByTheInterstitialWhenTheCapAllows() throws Exception {
        choose(R.id.stationA, "Baker");
        choose(R.id.stationB, "Vic");
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        assertTrue(System.currentTimeMillis() - app.core.AppPrefs.lastInterstitialShown(activity) < 10000);
    }

    @Test
    public void twoStationsGiveTheRouteWithLegsLineColoursCarriagesMinutesAndChanges() throws Exception {
        choose(R.id.stationA, "Baker");
        choose(R.id.stationB, "Vic");

        assertTrue(waitFor(10000, () -> activity.findViewById(R.id.listContainer).getVisibility() == View.VISIBLE));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("9", text(R.id.minutesAmount));
        assertEquals("minutes", text(R.id.minutesTitle));
        assertEquals("1", text(R.id.changesAmount));
        assertEquals("change", text(R.id.changesTitle));

        assertEquals(3, ((ListView) activity.findViewById(R.id.list)).getAdapter().getCount());
        View first = leg(0);
        assertEquals("Baker Street", text(first, R.id.title));
        assertEquals("Bakerloo Line (Piccadilly Circus)", text(first, R.id.subtitle));
        assertEquals(Color.parseColor("#B36305"), ((ColorDrawable) first.findViewById(R.id.verticalLine1).getBackground()).getColor());
        ViewGroup carriages = first.findViewById(R.id.carriage);
        assertEquals(View.VISIBLE, carriages.getVisibility());
        assertEquals(8, carriages.getChildCount());
        TextView third = (TextView) carriages.getChildAt(4);
        assertEquals("3", third.getText().toString());
        assertEquals(Color.BLACK, ((ColorDrawable) third.getBackground()).getColor());
        View change = leg(1);
        assertEquals("Victoria Line (Victoria)", text(change, R.id.subtitle));
        assertEquals(View.VISIBLE, change.findViewById(R.id.topCircle).getVisibility());
        assertEquals(View.GONE, change.findViewById(R.id.carriage).getVisibility());
        assertEquals("Destination", text(leg(2), R.id.subtitle));
    }

    @Test
    public void swapSameStationFailedRouteAndRetryFromTheInvalidArea() throws Exception {
        fixture.server.setDown(true);
        choose(R.id.stationA, "Oxford");
        activity.findViewById(R.id.swapButton).performClick();
        assertEquals("", text(R.id.stationA));
        assertEquals("Oxford Circus", text(R.id.stationB));

        choose(R.id.stationA, "Oxford");
        assertEquals("Invalid Journey", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));

        choose(R.id.stationA, "Baker");
        assertTrue(waitFor(10000, () -> activity.findViewById(R.id.invalidContainer).getVisibility() == View.VISIBLE
                && activity.findViewById(R.id.progressBar).getVisibility() == View.INVISIBLE));
        assertEquals(View.GONE, activity.findViewById(R.id.listContainer).getVisibility());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        fixture.server.setDown(false);
        activity.findViewById(R.id.invalidContainer).performClick();
        assertTrue(waitFor(10000, () -> activity.findViewById(R.id.listContainer).getVisibility() == View.VISIBLE));
        assertEquals("2", text(R.id.minutesAmount));
        assertEquals("0", text(R.id.changesAmount));
        assertEquals("changes", text(R.id.changesTitle));

        activity.findViewById(R.id.swapButton).performClick();
        assertEquals("Oxford Circus", text(R.id.stationA));
        assertEquals("Baker Street", text(R.id.stationB));
        assertTrue(waitFor(10000, () -> text(leg(0), R.id.title).equals("Oxford Circus")));
        assertEquals("Bakerloo Line (Baker Street)", text(leg(0), R.id.subtitle));
    }
}
