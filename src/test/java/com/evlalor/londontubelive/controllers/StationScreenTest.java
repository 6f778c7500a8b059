package com.evlalor.londontubelive.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evlalor.londontubelive.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.FavoritesManager;
import app.core.MarkerDrawables;
import app.core.TransitDatabase;
import app.model.Station;

/** The station screen's options: the favourite toggle, first/last tube times and the facilities. */
@RunWith(RobolectricTestRunner.class)
public class StationScreenTest {

    private static String title(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.title)).getText().toString();
    }

    private static void tap(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void optionsToggleTheFavouriteOpenFirstLastAndShowFacilities() {
        Context context = RuntimeEnvironment.getApplication();
        TransitDatabase.copyFromAssets(context);
        // Oxford Circus has no car park and no toilets
        Station station = TransitDatabase.getInstance(context).getStation(28);
        Intent intent = new Intent(context, StationViewController.class).putExtra("Station", station);
        StationViewController activity = Robolectric.buildActivity(StationViewController.class, intent).setup().get();
        assertEquals("Oxford Circus", activity.getSupportActionBar().getTitle());
        assertEquals("Zone 1", activity.getSupportActionBar().getSubtitle());

        ListView options = activity.findViewById(R.id.options);
        assertEquals("Add to Favourites", title(options, 0));
        tap(options, 0);
        assertTrue(FavoritesManager.isFavorite(context, 28));
        assertEquals(1, FavoritesManager.getFavorites(context).size());
        assertEquals("Remove from Favourites", title(options, 0));
        tap(options, 0);
        assertFalse(FavoritesManager.isFavorite(context, 28));
        assertEquals("Add to Favourites", title(options, 0));

        tap(options, 1);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(FirstLastSelectionController.class.getName(), opened.getComponent().getClassName());
        assertEquals(28, ((Station) opened.getSerializableExtra("Station")).getId());

        assertEquals("Car Park", title(options, 2));
        View carPark = options.getAdapter().getView(2, null, options);
        assertEquals("Not available", ((TextView) carPark.findViewById(R.id.subtitle)).getText().toString());
        assertEquals(new PorterDuffColorFilter(MarkerDrawables.getStatusColor(false), PorterDuff.Mode.SRC_IN),
                ((ImageView) carPark.findViewById(R.id.icon)).getDrawable().getColorFilter());
        View toilets = options.getAdapter().getView(3, null, options);
        assertEquals(new PorterDuffColorFilter(MarkerDrawables.getStatusColor(false), PorterDuff.Mode.SRC_IN),
                ((ImageView) toilets.findViewById(R.id.icon)).getDrawable().getColorFilter());
        testing.Timers.cancelAll(activity);
    }
}
