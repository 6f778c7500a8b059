package com.evlalor.londontubelive.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.widget.AutoCompleteTextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.evlalor.londontubelive.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.core.LocationHelper;
import app.model.Station;
import app.ui.StationCursorAdapter;

/** Station search in MainActivity's toolbar: suggestions from the station database, then the station screen. */
@RunWith(RobolectricTestRunner.class)
public class StationSearchTest {

    private SearchView searchView(MainActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        return (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
    }

    @Test
    public void typedNameSuggestsTheThreeNearestStationsAndOpensTheTappedOne() {
        // a fix at Oxford Circus
        Location here = new Location("test");
        here.setLatitude(51.515224);
        here.setLongitude(-0.141903);
        LocationHelper.getInstance().onLocationChanged(here);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SearchView search = searchView(activity);
        search.setQuery("re", false);

        StationCursorAdapter suggestions = (StationCursorAdapter) search.getSuggestionsAdapter();
        // seven names hold "re" (Baker Street first among them); the three nearest are kept
        assertEquals(3, suggestions.getCount());
        assertEquals("Bond Street", suggestions.getStation(0).getName());
        assertEquals("Green Park", suggestions.getStation(1).getName());
        assertEquals("Leicester Square", suggestions.getStation(2).getName());

        AutoCompleteTextView text = search.findViewById(androidx.appcompat.R.id.search_src_text);
        text.getOnItemClickListener().onItemClick(null, null, 1, 1);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        while (opened != null && !StationViewController.class.getName().equals(opened.getComponent().getClassName())) {
            opened = shadowOf(activity).getNextStartedActivity();
        }
        Station station = (Station) opened.getSerializableExtra("Station");
        assertEquals("Green Park", station.getName());
        assertEquals(3, station.getLines().size());
        assertEquals("Jubilee", station.getLines().get(0).getName());
    }
}
