package app.model;

import java.io.Serializable;
import java.util.ArrayList;

/** The departures of one station. */
public class DepartureBoard implements Serializable {
    private ArrayList<Departure> departures = new ArrayList<>();

    public ArrayList<Departure> getDepartures() { return departures; }
    public void setDepartures(ArrayList<Departure> departures) { this.departures = departures; }
}
