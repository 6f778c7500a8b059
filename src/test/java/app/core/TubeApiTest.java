package app.core;

import static app.TransitFixture.offMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import app.TransitFixture;
import app.model.Departure;
import app.model.Journey;
import app.model.MultiDepartures;
import app.model.Station;

/** The rules TubeApi rests on, against the loopback transit server. */
@RunWith(RobolectricTestRunner.class)
public class TubeApiTest {
    private final TransitFixture fixture = new TransitFixture();
    private Context context;
    private TransitDatabase database;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        TransitFixture.writeDatabase(context,
                new Object[] { TransitFixture.BAKERLOO, TransitFixture.OXC, TransitFixture.VICTORIA, "Southbound", 3 },
                new Object[] { TransitFixture.VICTORIA, TransitFixture.VIC, 0, "Southbound", 1 });
        database = TransitDatabase.getInstance(context);
        fixture.data.status(false, TransitFixture.BAKERLOO, "Minor Delays", "Signal failure at Oxford Circus.");
        fixture.start(context);
    }

    @After
    public void tearDown() {
        fixture.stop();
    }

    @Test
    public void departuresAreOneBoardPerAskedStationInOrderAndUntimedPlatformsAreUnknown() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        fixture.data.train("OXC", TransitFixture.BAKERLOO, "1", "Southbound - Platform 1", "Southbound", "Elephant & Castle", "201", now + 90)
                .train("OXC", TransitFixture.VICTORIA, "3", "Southbound - Platform 3", "Southbound", "Brixton", "301", 0);
        Station victoria = database.getStation(TransitFixture.VIC);
        Station oxford = database.getStation(TransitFixture.OXC);
        Station unknown = new Station();
        unknown.setStationCode("XXX");
        Activity activity = Robolectric.setupActivity(Activity.class);

        MultiDepartures result = offMain(() -> TubeApi.getDeparturesMultiple(activity,
                new ArrayList<>(Arrays.asList(victoria, oxford, unknown))));

        assertEquals(Arrays.asList(victoria, oxford, unknown), new ArrayList<>(result.getStationBoards().keySet()));
        assertTrue(result.getStationBoards().get(victoria).getDepartures().isEmpty());
        assertTrue(result.getStationBoards().get(unknown).getDepartures().isEmpty());
        ArrayList<Departure> departures = result.getStationBoards().get(oxford).getDepartures();
        assertEquals(2, departures.size());
        assertEquals("Bakerloo", departures.get(0).getLine().getName());
        assertEquals(now + 90, departures.get(0).getArrivals().get(0).getArrivalTime());
        assertFalse(departures.get(0).isUnknown());
        assertTrue(departures.get(1).isUnknown());
    }

    @Test
    public void routeFollowsTheRouteSettingAndCarriesTheBestCarriageForWhereEachLegIsLeft() throws Exception {
        fixture.data.line(3, "Direct", "000000", 4, "Eastbound", "Westbound", "BST 20 VIC");
        Station bakerStreet = database.getStation(TransitFixture.BST);
        Station victoria = database.getStation(TransitFixture.VIC);

        Journey journey = offMain(() -> TubeApi.getRoute(context, bakerStreet, victoria));

        assertEquals(9, journey.getMinutes());
        assertEquals(1, journey.getChanges());
        assertSame(victoria, journey.getDestination());
        assertEquals(2, journey.getLegs().size());
        assertEquals("Baker Street", journey.getLegs().get(0).getStation().getName());
        assertEquals("Piccadilly Circus", journey.getLegs().get(0).getTowards());
        assertEquals(3, journey.getLegs().get(0).getCarriageInfos().get(0).getCarriageNumber());
        assertEquals("Oxford Circus", journey.getLegs().get(1).getStation().getName());
        assertEquals("Victoria", journey.getLegs().get(1).getLine().getName());
        assertEquals(1, journey.getLegs().get(1).getCarriageInfos().get(0).getCarriageNumber());

        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("route_type", "least_changes").commit();
        journey = offMain(() -> TubeApi.getRoute(context, bakerStreet, victoria));
        assertEquals(20, journey.getMinutes());
        assertEquals(0, journey.getChanges());
        assertEquals("Direct", journey.getLegs().get(0).getLine().getName());
    }

    @Test
    public void aFailedCallGivesNullAndOfflineModeUntilTheNextAnswer() throws Exception {
        assertEquals("Minor Delays", offMain(() -> TubeApi.getLineStatus(context)).get(0).getStatus());
        assertFalse(TubeCache.isOfflineMode());

        fixture.server.setDown(true);
        assertNull(offMain(() -> TubeApi.getLineStatus(context)));
        assertTrue(TubeCache.isOfflineMode());
        assertNull(offMain(() -> TubeApi.getRoute(context, database.getStation(TransitFixture.BST), database.getStation(TransitFixture.VIC))));

        fixture.server.setDown(false);
        assertEquals(2, offMain(() -> TubeApi.getWeekend(context)).size());
        assertFalse(TubeCache.isOfflineMode());

        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(TubeApi.URL_SETTING, "").commit();
        assertNull(offMain(() -> TubeApi.getWeekend(context)));
    }
}
