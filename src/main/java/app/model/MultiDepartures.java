package app.model;

import java.util.LinkedHashMap;

/** The departure boards of several stations, in the order they were asked for. */
public class MultiDepartures {
    private final LinkedHashMap<Station, DepartureBoard> stationBoards = new LinkedHashMap<>();

    public LinkedHashMap<Station, DepartureBoard> getStationBoards() { return stationBoards; }
}
