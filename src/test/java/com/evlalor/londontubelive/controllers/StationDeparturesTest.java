package com.evlalor.londontubelive.controllers;

import static app.TransitFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evlalor.londontubelive.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.TransitDatabase;
import app.core.TubeApi;
import app.model.Station;
import app.model.TubeLine;
import loopback.TransitDataServer;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Live departures on the station screen and the departure detail, from the loopback transit server
 * for Oxford Circus (Bakerloo, Central, Victoria) of the bundled station database.
 */
@RunWith(RobolectricTestRunner.class)
public class StationDeparturesTest {
    private TransitDataServer server;
    private Context context;
    private Station oxfordCircus;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        TransitDatabase.copyFromAssets(context);
        oxfordCircus = TransitDatabase.getInstance(context).getStation(28);
        long now = System.currentTimeMillis() / 1000;
        // the Central line sends no trains; each time is some seconds short of whole minutes, so
        // the minutes shown hold while the test runs
        TransitDataServer.Data data = new TransitDataServer.Data()
                .station(28, "OXC", "Oxford Circus")
                .line(1, "Bakerloo", "B36305", 7, "Southbound", "Northbound", "OXC")
                .line(2, "Central", "E32017", 8, "Eastbound", "Westbound", "OXC")
                .line(10, "Victoria", "0098D4", 8, "Southbound", "Northbound", "OXC")
                .train("OXC", 1, "1", "Southbound - Platform 1", "Southbound", "Elephant & Castle", "201", now + 175)
                .train("OXC", 1, "1", "Southbound - Platform 1", "Southbound", "Oxford Circus", "202", now + 535)
                .train("OXC", 1, "2", "Northbound - Platform 2", "Northbound", "Harrow & Wealdstone", "203", now + 415)
                .train("OXC", 10, "5", "Northbound - Platform 5", "Northbound", "Walthamstow Central", "501", now + 295);
        server = TransitDataServer.start(data);
        server.trustOnThisJvm();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(TubeApi.URL_SETTING, server.baseUrl()).commit();
    }

    @After
    public void tearDown() {
        server.stop();
        for (android.app.Activity shown : shownActivities) testing.Timers.cancelAll(shown);
    }

    private final java.util.List<android.app.Activity> shownActivities = new java.util.ArrayList<>();

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void stationLinesShowTheirNextTrainsAndADisclaimerForTheLineWithout() throws Exception {
        Intent intent = new Intent(context, StationViewController.class).putExtra("Station", oxfordCircus);
        StationViewController activity = Robolectric.buildActivity(StationViewController.class, intent).setup().get();
        shownActivities.add(activity);
        ListView lines = activity.findViewById(R.id.lines);
        assertTrue(waitFor(10000, () -> lines.getAdapter().getCount() == 3));

        View bakerloo = lines.getAdapter().getView(0, null, lines);
        assertEquals("Bakerloo", text(bakerloo, R.id.title));
        assertEquals("Southbound - Platform 1: Elephant & Castle (2 mins)\nNorthbound - Platform 2: Harrow & Wealdstone (6 mins)",
                text(bakerloo, R.id.subtitle));
        View victoria = lines.getAdapter().getView(1, null, lines);
        assertEquals("Victoria", text(victoria, R.id.title));
        assertEquals("Northbound - Platform 5: Walthamstow Central (4 mins)", text(victoria, R.id.subtitle));
        View central = lines.getAdapter().getView(2, null, lines);
        assertEquals("Central", text(central, R.id.title));
        assertEquals("TfL do not have online departure information for this line from here.", text(central, R.id.subtitle));

        lines.performItemClick(bakerloo, 0, 0);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(StationDepartureDetailController.class.getName(), opened.getComponent().getClassName());
        assertEquals(28, ((Station) opened.getSerializableExtra("Station")).getId());
        assertEquals(1, ((TubeLine) opened.getSerializableExtra("Line")).getId());
    }

    @Test
    public void departureDetailListsTheLinesArrivalsUnderTheirPlatforms() throws Exception {
        Intent intent = new Intent(context, StationDepartureDetailController.class)
                .putExtra("Station", oxfordCircus).putExtra("Line", oxfordCircus.getLines().get(0));
        StationDepartureDetailController activity = Robolectric.buildActivity(StationDepartureDetailController.class, intent).setup().get();
        shownActivities.add(activity);
        assertEquals("Oxford Circus", activity.getSupportActionBar().getTitle());
        StickyListHeadersListView list = activity.findViewById(R.id.listSticky);
        assertTrue(waitFor(10000, () -> list.getAdapter().getCount() == 3));

        ListView rows = list.getWrappedList();
        assertEquals("Platform 1 > Southbound", text(list.getAdapter().getHeaderView(0, null, rows), R.id.title));
        View first = list.getAdapter().getView(0, null, rows);
        assertEquals("Elephant & Castle", text(first, R.id.title));
        assertEquals("2", text(first, R.id.timeAmount));
        assertEquals("mins", text(first, R.id.timeType));
        View terminating = list.getAdapter().getView(1, null, rows);
        assertEquals("This train will terminate here.", text(terminating, R.id.subtitle));
        assertEquals("Platform 2 > Northbound", text(list.getAdapter().getHeaderView(2, null, rows), R.id.title));
        assertEquals("Harrow & Wealdstone", text(list.getAdapter().getView(2, null, rows), R.id.title));
    }
}
