/*
 * Fills search rows for a cursor-backed list. The row data does not come from cursor columns: it
 * comes from the stations list, looked up by the cursor's current position. newView inflates
 * search_item, and bindView sets the station name and a subtitle that is either the distance in
 * the user's chosen unit or the fixed "Tube Station" label.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import java.util.ArrayList;

import com.evlalor.londontubelive.R;

import app.core.AppPrefs;
import app.core.LocationHelper;

public class StationCursorAdapter extends CursorAdapter {

    private ArrayList<app.model.Station> stations;
    private LayoutInflater inflater;
    private Activity activity;

    public StationCursorAdapter(Activity activity, Cursor c, ArrayList<app.model.Station> stations) {

        // Passing false turns off the adapter's automatic requery of the cursor.
        super(activity, c, false);

        this.stations = stations;
        this.activity = activity;

        inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * An out-of-range position is caught here and returns null.
     */
    public app.model.Station getStation(int position) {
        try {
            return stations.get(position);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void bindView(View view, Context context, Cursor c) {

        // Falls back to the activity so the distance-unit preference can still be read.
        if(context ==null) {
            context = activity;
        }
        
        // The list is indexed by cursor row, so it must have at least as many entries as the
        // cursor has rows, or this lookup throws.
        app.model.Station station = stations.get(c.getPosition());


        if (station == null) {
            return;
        }

        TextView title = (TextView) view.findViewById(R.id.title);
        TextView subtitle = (TextView) view.findViewById(com.evlalor.londontubelive.R.id.subtitle);

        if (station.getName() != null) {
            title.setText(station.getName());
        }

        boolean locationAvailable = LocationHelper.hasLocationPermission(activity);
        // Distance is treated as metres, so 2500 shows as "2.5km away" or, divided by 1609.344, as
        // "1.6 miles away".
        if (station.getDistance() > 0 && locationAvailable) {
            String units = "";

            // A unit matching neither case leaves units empty, which blanks the subtitle.
            switch (AppPrefs.getDistanceUnit(context)) {
                case DISTANCE_KM:
                    units = String.format("%.1fkm away", station.getDistance() / 1000.0);
                    break;
                case DISTANCE_MILES:
                    units = String.format("%.1f miles away", station.getDistance() / 1609.344);
                    break;
            }
            subtitle.setText(units);
        } else {
            subtitle.setText("Tube Station");
        }

    }

    @Override
    public View newView(Context context, Cursor c, ViewGroup parent) {

        // The constructor normally sets the inflater; this covers the case where it was not set.
        if (inflater == null)
            inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        return inflater.inflate(com.evlalor.londontubelive.R.layout.search_item, parent, false);
    }


}
