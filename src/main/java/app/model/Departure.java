package app.model;

import java.io.Serializable;
import java.util.ArrayList;

/** One platform of a line at a station, with its coming arrivals. */
public class Departure implements Serializable, Cloneable {
    private TubeLine line;
    private String platformName = "";
    private String platformNumber = "";
    private String direction = "";
    private boolean unknown;
    private ArrayList<Arrival> arrivals = new ArrayList<>();

    public TubeLine getLine() { return line; }
    public void setLine(TubeLine line) { this.line = line; }
    public String getPlatformName() { return platformName; }
    public void setPlatformName(String platformName) { this.platformName = platformName; }
    public String getPlatformNumber() { return platformNumber; }
    public void setPlatformNumber(String platformNumber) { this.platformNumber = platformNumber; }
    public String getDirection() { return direction; }
    public void setDirection(String direction) { this.direction = direction; }
    /** True when the platform sent no usable times. */
    public boolean isUnknown() { return unknown; }
    public void setUnknown(boolean unknown) { this.unknown = unknown; }
    public ArrayList<Arrival> getArrivals() { return arrivals; }
    public void setArrivals(ArrayList<Arrival> arrivals) { this.arrivals = arrivals; }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
