package app.core;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import net.jalvovia.HttpGetRequest;
import net.jalvovia.HttpResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.model.Arrival;
import app.model.Departure;
import app.model.DepartureBoard;
import app.model.Journey;
import app.model.JourneyLeg;
import app.model.LineStatus;
import app.model.MultiDepartures;
import app.model.Station;

/**
 * The transit data API: line status, weekend works, live departures and routes. Each call returns
 * null on failure. The server's address is the setting "transit_api_url" in the default
 * preferences (no address: every call fails); every answer carries the server's time in
 * milliseconds, which ServerClock follows.
 */
public class TubeApi
{
    public static final String URL_SETTING = "transit_api_url";

    private static class Answer
    {
        long serverTime;
    }

    private static class StatusAnswer extends Answer
    {
        ArrayList<LineStatus> lines;
    }

    private static class StationAnswer
    {
        String stationCode;
        ArrayList<Departure> departures;
    }

    private static class DeparturesAnswer extends Answer
    {
        ArrayList<StationAnswer> stations;
    }

    private static class RouteAnswer extends Answer
    {
        int minutes;
        int changes;
        ArrayList<JourneyLeg> legs;
    }

    public static ArrayList<LineStatus> getLineStatus(Context context)
    {
        ArrayList<LineStatus> lines = getStatus(context, "now");
        if (lines != null)
            TubeCache.saveLineStatus(context, lines);
        return lines;
    }

    public static ArrayList<LineStatus> getWeekend(Context context)
    {
        ArrayList<LineStatus> lines = getStatus(context, "weekend");
        if (lines != null)
            TubeCache.saveWeekend(context, lines);
        return lines;
    }

    /**
     * One board per station asked for, in the same order; a station the server does not answer
     * for gets an empty board. A platform whose trains all lack a time is marked unknown.
     */
    public static MultiDepartures getDeparturesMultiple(Activity activity, ArrayList<Station> stations)
    {
        StringBuilder codes = new StringBuilder();
        for (Station station : stations)
            codes.append(codes.length() > 0 ? "," : "").append(station.getStationCode());
        Map<String, String> params = new HashMap<>();
        params.put("stations", codes.toString());
        DeparturesAnswer answer = get(activity, "departures", params, DeparturesAnswer.class);
        if (answer == null || answer.stations == null)
            return null;

        MultiDepartures multi = new MultiDepartures();
        for (Station station : stations)
        {
            DepartureBoard board = new DepartureBoard();
            for (StationAnswer stationAnswer : answer.stations)
                if (station.getStationCode() != null && station.getStationCode().equals(stationAnswer.stationCode)
                        && stationAnswer.departures != null)
                    board.setDepartures(stationAnswer.departures);
            for (Departure departure : board.getDepartures())
            {
                boolean timed = false;
                for (Arrival arrival : departure.getArrivals())
                    timed |= arrival.getArrivalTime() > 0;
                departure.setUnknown(!timed && departure.getArrivals().size() > 0);
            }
            multi.getStationBoards().put(station, board);
        }
        return multi;
    }

    /**
     * The route by the route type and bus choice of the settings. Each leg gets the best-carriage
     * rows for where it is left: the next leg's station and line, or the destination's exit.
     */
    public static Journey getRoute(Context context, Station origin, Station destination)
    {
        Map<String, String> params = new HashMap<>();
        params.put("from", origin.getStationCode());
        params.put("to", destination.getStationCode());
        switch (AppPrefs.getRouteType(context))
        {
            case ROUTE_LEAST_CHANGES: params.put("routeType", "least_changes"); break;
            case ROUTE_MINIMAL_WALKING: params.put("routeType", "minimal_walking"); break;
            default: params.put("routeType", "shortest_time"); break;
        }
        params.put("buses", String.valueOf(AppPrefs.includeBuses(context)));
        RouteAnswer answer = get(context, "route", params, RouteAnswer.class);
        if (answer == null || answer.legs == null || answer.legs.isEmpty())
            return null;

        Journey journey = new Journey();
        journey.setDestination(destination);
        journey.setMinutes(answer.minutes);
        journey.setChanges(answer.changes);
        journey.setComplete(true);
        journey.getLegs().addAll(answer.legs);
        try
        {
            TransitDatabase database = TransitDatabase.getInstance(context);
            for (int i = 0; i < answer.legs.size(); i++)
            {
                JourneyLeg leg = answer.legs.get(i);
                JourneyLeg next = i + 1 < answer.legs.size() ? answer.legs.get(i + 1) : null;
                if (leg.getLine() == null || leg.getLine().getId() < 0)
                    continue;
                Station leftAt = next != null ? next.getStation() : destination;
                if (leftAt == null)
                    continue;
                leg.getCarriageInfos().addAll(database.getCarriages(leg.getLine().getId(), leftAt.getId(),
                        next != null && next.getLine() != null ? next.getLine().getId() : 0, leg.getDirection()));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return journey;
    }

    private static ArrayList<LineStatus> getStatus(Context context, String range)
    {
        Map<String, String> params = new HashMap<>();
        params.put("range", range);
        StatusAnswer answer = get(context, "status", params, StatusAnswer.class);
        return answer == null ? null : answer.lines;
    }

    /**
     * GETs base URL + path and parses the body; null on any failure (no address, network, a
     * status other than 200, a body that is not the expected JSON). Offline mode is on while the
     * last request failed.
     */
    private static <T extends Answer> T get(Context context, String path, Map<String, String> params, Class<T> type)
    {
        T answer = null;
        try
        {
            String base = PreferenceManager.getDefaultSharedPreferences(context).getString(URL_SETTING, "");
            if (base.length() > 0)
            {
                HttpResponse response = new HttpGetRequest(base + (base.endsWith("/") ? "" : "/") + path, params)
                        .addHeader("Accept", "application/json")
                        .execute();
                if (response.getStatus() == 200 && response.getData() != null)
                    answer = new Gson().fromJson(response.getData(), type);
                if (answer != null && answer.serverTime > 0)
                    ServerClock.setServerTime(answer.serverTime);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        TubeCache.setOfflineMode(answer == null);
        return answer;
    }
}
