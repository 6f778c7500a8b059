package app.model;

import java.io.Serializable;
import java.util.ArrayList;

/** A line as stored in the lines table; departures and station are filled for live boards. */
public class TubeLine implements Serializable {
    private int id;
    private String name;
    private String lineCode;
    private String lineCode3Chars;
    private String color;
    private int numberOfCars;
    private Station station;
    private ArrayList<Departure> departures = new ArrayList<>();

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getLineCode() { return lineCode; }
    public void setLineCode(String lineCode) { this.lineCode = lineCode; }
    public String getLineCode3Chars() { return lineCode3Chars; }
    public void setLineCode3Chars(String lineCode3Chars) { this.lineCode3Chars = lineCode3Chars; }
    /** The line colour as six hex digits, without '#'. */
    public String getColor() { return color; }
    public void setColor(String color) { this.color = color; }
    public int getNumberOfCars() { return numberOfCars; }
    public void setNumberOfCars(int numberOfCars) { this.numberOfCars = numberOfCars; }
    public Station getStation() { return station; }
    public void setStation(Station station) { this.station = station; }
    public ArrayList<Departure> getDepartures() { return departures; }
    public void setDepartures(ArrayList<Departure> departures) { this.departures = departures; }
}
