package app.core;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;

import app.model.Journey;
import app.model.LineStatus;
import app.model.MultiDepartures;
import app.model.Station;

/**
 * The transit data API: line status, weekend works, live departures and routes. Each call returns
 * null on failure.
 */
public class TubeApi
{
    public static ArrayList<LineStatus> getLineStatus(Context context)
    {
        return null;
    }

    public static ArrayList<LineStatus> getWeekend(Context context)
    {
        return null;
    }

    public static MultiDepartures getDeparturesMultiple(Activity activity, ArrayList<Station> stations)
    {
        return null;
    }

    public static Journey getRoute(Context context, Station origin, Station destination)
    {
        return null;
    }
}
