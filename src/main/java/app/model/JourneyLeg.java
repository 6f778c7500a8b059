package app.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One leg of a journey: boarded at a station (or a named stop), on a line towards a terminus; line
 * ids -2, -3 and -4 mean walking, replacement bus and bus.
 */
public class JourneyLeg implements Serializable {
    private Station station;
    private String name = "";
    private TubeLine line;
    private String towards = "";
    private String direction;
    private ArrayList<CarriageInfo> carriageInfos = new ArrayList<>();

    public Station getStation() { return station; }
    public void setStation(Station station) { this.station = station; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public TubeLine getLine() { return line; }
    public void setLine(TubeLine line) { this.line = line; }
    public String getTowards() { return towards; }
    public void setTowards(String towards) { this.towards = towards; }
    /** The platform direction the leg runs in (e.g. "Southbound"), as the best-carriage rows name it. */
    public String getDirection() { return direction; }
    public void setDirection(String direction) { this.direction = direction; }
    public ArrayList<CarriageInfo> getCarriageInfos() { return carriageInfos; }
}
