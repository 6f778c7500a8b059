/*
 * Serves station suggestions for a search field through a Filter. The filter asks SearchHelper for
 * up to 15 matches. When a location fix exists, it stores each station's distance from the last
 * known location, sorts the list and keeps the first three. publishResults then swaps that list
 * into the adapter and refreshes it. getItem returns a station's name and getItemId its id, while
 * getView shows the name with either the distance in the user's unit or a fixed label.
 */
package app.ui;

import android.app.Activity;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.evlalor.londontubelive.R;

import app.core.AppPrefs;
import app.core.LocationHelper;
import app.core.SearchHelper;

import java.util.ArrayList;
import java.util.Collections;

public class StationSearchAdapter extends BaseAdapter implements Filterable {
    /**
     * Starts empty, so getCount is 0 before the first filtering pass. A null prefix publishes a
     * null value here, and the try blocks in getCount, getItem and getItemId then fall back to 0,
     * "" and 0.
     */
    private ArrayList<app.model.Station> stations = new ArrayList<app.model.Station>();
    private StationFilter stationFilter;
    private LayoutInflater inflater;
    private Activity activity;

    public StationSearchAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public String getItem(int position) {

        try {
            // The item is the station's name rather than the station, and an out-of-range position
            // gives an empty string.
            return stations.get(position).getName();
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public int getCount() {
        try {

            return stations.size();
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public Filter getFilter() {
        // Created on first request, then the same filter is returned on every later call.
        if (stationFilter == null)
            stationFilter = new StationFilter();

        return stationFilter;
    }

    @Override
    public long getItemId(int position) {

        try {
            // The station id serves as the row id, with 0 when the lookup fails.
            return stations.get(position).getId();
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StationViewHolder holder;

        if (convertView == null) {
            holder = new StationViewHolder();
            inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.search_item, parent, false);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);

            convertView.setTag(holder);
        } else {
            holder = (StationViewHolder) convertView.getTag();
        }


        // Guards against a position beyond the current list, which can happen right after results
        // are swapped.
        if (stations.size() > position) {

            app.model.Station station = stations.get(position);
            if (station != null) {
                String subtitle = "";

                if (station.getName() != null) {
                    holder.title.setText(station.getName());
                } else {
                    holder.title.setText("");
                }

                // show the distance when location is available
                boolean locationAvailable = LocationHelper.hasLocationPermission(activity);
                // Same metres-based conversion as for km and miles: 2500 gives "2.5km away" or
                // "1.6 miles away".
                if (station.getDistance() > 0 && locationAvailable) {

                    switch (AppPrefs.getDistanceUnit(activity)) {
                        case DISTANCE_KM:
                            subtitle = String.format("%.1fkm away", station.getDistance() / 1000.0);
                            break;
                        case DISTANCE_MILES:
                            subtitle = String.format("%.1f miles away", station.getDistance() / 1609.344);
                            break;
                    }
                    holder.subtitle.setText(subtitle);
                } else {
                    holder.subtitle.setText("Tube Station");
                }

            }

        }

        return convertView;

    }

    private static class StationViewHolder {
        TextView title;
        TextView subtitle;
    }

    private class StationFilter extends Filter {
        /**
         * Filter runs this method off the UI thread. A null prefix returns empty results with a
         * null value.
         */
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();
            if (prefix != null) {

                ArrayList<app.model.Station> filteredSuggestions = SearchHelper.searchStations(StationSearchAdapter.this.activity, prefix.toString(), 15);
                try {

                    // Read once and used for every station; distances are only set when a fix is
                    // reported.
                    Location lastLocation = LocationHelper.getInstance().getLastLocation();

                    // Adding indication of the distance for stations close by
                    for (app.model.Station s : filteredSuggestions) {

                        if (LocationHelper.getInstance().hasFix()) {

                            // The station name fills the Location's provider argument; only the
                            // coordinates set below affect distanceTo.
                            Location stationLocation = new Location(s.getName());
                            stationLocation.setLatitude(s.getLatitude());
                            stationLocation.setLongitude(s.getLongitude());

                            float distance = lastLocation.distanceTo(stationLocation);

                            // distanceTo gives metres, the unit the display code divides by 1000
                            // or 1609.344.
                            s.setDistance(distance);
                        }

                    }

                    // sort the stations based on distance
                    Collections.sort(filteredSuggestions);

                    // Only get the 3 first results
                    if (filteredSuggestions.size() > 3) {
                        // subList is a view of the sorted list, so copying it detaches the three
                        // results from the full list. If an exception occurs earlier, the list is
                        // published as it stood, possibly unsorted and untrimmed.
                        filteredSuggestions = new ArrayList<app.model.Station>(filteredSuggestions.subList(0, 3));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                results.values = filteredSuggestions;
                results.count = filteredSuggestions.size();


            }
            return results;
        }

        protected void publishResults(CharSequence contraint, FilterResults results) {

            // Filter calls this on the UI thread, so the list swap and refresh happen where
            // getView reads it.
            stations = (ArrayList<app.model.Station>) results.values;
            notifyDataSetChanged();
        }
    }


}
