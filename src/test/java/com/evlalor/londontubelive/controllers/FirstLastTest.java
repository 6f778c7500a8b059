package com.evlalor.londontubelive.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.evlalor.londontubelive.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.TransitDatabase;
import app.model.Station;

/** First/last tube times, offline: the station's lines, then one line's seven weekday rows. */
@RunWith(RobolectricTestRunner.class)
public class FirstLastTest {

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static ListView showTimes(Station station, int linePosition) {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(context, FirstLastSelectionController.class).putExtra("Station", station);
        AppCompatActivity selection = Robolectric.buildActivity(FirstLastSelectionController.class, intent).setup().get();
        ListView lines = selection.findViewById(android.R.id.list);
        lines.performItemClick(row(lines, linePosition), linePosition, linePosition);
        Intent opened = shadowOf(selection).getNextStartedActivity();
        assertEquals(FirstLastDetailController.class.getName(), opened.getComponent().getClassName());

        AppCompatActivity detail = Robolectric.buildActivity(FirstLastDetailController.class, opened).setup().get();
        assertEquals(station.getName(), detail.getSupportActionBar().getTitle());
        return detail.findViewById(android.R.id.list);
    }

    @Test
    public void stationLineOpensItsWeekdayFirstAndLastTrains() {
        Context context = RuntimeEnvironment.getApplication();
        TransitDatabase.copyFromAssets(context);
        Station oxfordCircus = TransitDatabase.getInstance(context).getStation(28);

        ListView days = showTimes(oxfordCircus, 0);
        assertEquals(7, days.getAdapter().getCount());
        View monday = row(days, 0);
        assertEquals("Monday", text(monday, R.id.title));
        assertEquals("05:40\nto Elephant & Castle\n05:47\nto Harrow & Wealdstone", text(monday, R.id.firstDescription));
        assertEquals("00:24\nto Elephant & Castle\n00:17\nto Harrow & Wealdstone", text(monday, R.id.lastDescription));
        View sunday = row(days, 6);
        assertEquals("Sunday", text(sunday, R.id.title));
        assertTrue(text(sunday, R.id.firstDescription).startsWith("07:10\nto Elephant & Castle"));

        // the Waterloo & City, third line at Bank, has no Sunday trains
        Station bank = TransitDatabase.getInstance(context).getStation(4);
        View bankSunday = row(showTimes(bank, 2), 6);
        assertEquals("Not Available", text(bankSunday, R.id.firstDescription));
        assertEquals("Not Available", text(bankSunday, R.id.lastDescription));
    }
}
