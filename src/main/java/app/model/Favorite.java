package app.model;

/** A favourite station, kept by id in the favourites preferences. */
public class Favorite {
    private int stationId;

    public Favorite(int stationId) { this.stationId = stationId; }

    public int getStationId() { return stationId; }
}
