/*
 * Searches stations by name through the shared TransitDatabase and skips the query when the filter
 * is empty.
 */
package app.core;

import android.content.Context;

import app.model.Station;

import java.util.ArrayList;

public class SearchHelper
{
    // Search the stations by name
    public static ArrayList<Station> searchStations(Context context, String searchFilter, int resultSearch)
    {
        // Nothing to search for?
        if(searchFilter.length() == 0)
            return new ArrayList<Station>();

        // resultSearch is passed unchanged to the database query.
        return TransitDatabase.getInstance(context).searchStations(searchFilter, resultSearch);
    }
}
