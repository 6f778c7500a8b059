package app.ui;

import static app.TransitFixture.offMain;
import static app.TransitFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import androidx.viewpager.widget.ViewPager;

import com.evlalor.londontubelive.R;
import com.evlalor.londontubelive.controllers.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.TransitFixture;
import app.core.TubeApi;
import app.core.TubeCache;

/** The line status screen from the drawer, against the loopback transit server. */
@RunWith(RobolectricTestRunner.class)
public class LineStatusFragmentTest {
    private final TransitFixture fixture = new TransitFixture();
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        TransitFixture.writeDatabase(context);
        fixture.data.status(false, TransitFixture.BAKERLOO, "Minor Delays", "Signal failure at Oxford Circus.")
                .status(true, TransitFixture.VICTORIA, "Part Closure", "No service to Victoria on Saturday.");
        fixture.start(context);
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        fixture.stop();
    }

    private MainActivity showLineStatus() {
        return showLineStatus(Robolectric.buildActivity(MainActivity.class).setup());
    }

    private static MainActivity showLineStatus(ActivityController<MainActivity> controller) {
        ListView drawer = controller.get().findViewById(R.id.left_drawer);
        drawer.performItemClick(null, 3, 3);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private static View row(MainActivity activity, int listId, int position) {
        ListView list = activity.findViewById(listId);
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void liveStatusAndWeekendTabsWithRowsThatExpandToTheDisruption() throws Exception {
        MainActivity activity = showLineStatus();

        assertTrue(waitFor(10000, () -> text(row(activity, R.id.lineStatusList, 0), R.id.subtitle).equals("Minor Delays")
                && text(row(activity, R.id.weekendList, 1), R.id.subtitle).equals("Part Closure")));
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.slidingTabLayout)).getChildAt(0);
        assertEquals("LINE STATUS", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("WEEKEND", ((TextView) tabs.getChildAt(1)).getText().toString());

        View bakerloo = row(activity, R.id.lineStatusList, 0);
        assertEquals("Bakerloo", text(bakerloo, R.id.title));
        assertEquals(View.GONE, bakerloo.findViewById(R.id.expandable).getVisibility());
        bakerloo.findViewById(R.id.row).performClick();
        assertEquals(View.VISIBLE, bakerloo.findViewById(R.id.expandable).getVisibility());
        assertEquals("Signal failure at Oxford Circus.", text(bakerloo, R.id.expandable));
        assertEquals("Good Service", text(row(activity, R.id.lineStatusList, 1), R.id.subtitle));
        assertEquals("No service to Victoria on Saturday.", text(row(activity, R.id.weekendList, 1), R.id.expandable));

        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        assertEquals("Weekend Work", activity.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void startShowsTheLastGoodListsBeforeTheServerAnswers() throws Exception {
        List<Throwable> uncaught = new CopyOnWriteArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        fixture.server.setDown(true);
        MainActivity first = showLineStatus();
        // Nothing cached yet: the database's lines, status unknown.
        View unknown = row(first, R.id.lineStatusList, 0);
        assertEquals("Bakerloo", text(unknown, R.id.title));
        assertEquals("Status Unknown", text(unknown, R.id.subtitle));
        assertEquals("Connect to the internet to update.", text(unknown, R.id.expandable));
        // Left offline: its one-shot retries then run with no activity.
        first.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        fixture.server.setDown(false);
        offMain(() -> TubeApi.getLineStatus(context));
        offMain(() -> TubeApi.getWeekend(context));
        fixture.server.setDown(true);

        MainActivity next = showLineStatus();
        assertEquals("Minor Delays", text(row(next, R.id.lineStatusList, 0), R.id.subtitle));
        assertEquals("Part Closure", text(row(next, R.id.weekendList, 1), R.id.subtitle));
        assertFalse(waitFor(12000, () -> !uncaught.isEmpty()));
    }

    @Test
    public void aFailedFetchIsRetriedOnceAfterTenSeconds() throws Exception {
        fixture.server.setDown(true);
        MainActivity activity = showLineStatus();
        assertTrue(!waitFor(3000, () -> !text(row(activity, R.id.lineStatusList, 0), R.id.subtitle).equals("Status Unknown")));

        fixture.server.setDown(false);
        assertTrue(waitFor(12000, () -> text(row(activity, R.id.lineStatusList, 0), R.id.subtitle).equals("Minor Delays")));
    }

    @Test
    public void aRetryDueWhileTheScreenIsPausedWaitsForItsResume() throws Exception {
        fixture.server.setDown(true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        showLineStatus(controller);
        waitFor(3000, () -> false);
        controller.pause();

        fixture.server.setDown(false);
        waitFor(12000, () -> false);
        assertTrue(TubeCache.getCachedLineStatus(context, false).isEmpty());
        assertTrue(TubeCache.getCachedWeekend(context).isEmpty());

        controller.resume();
        assertTrue(waitFor(5000, () -> text(row(controller.get(), R.id.lineStatusList, 0), R.id.subtitle).equals("Minor Delays")
                && text(row(controller.get(), R.id.weekendList, 1), R.id.subtitle).equals("Part Closure")));
    }
}
