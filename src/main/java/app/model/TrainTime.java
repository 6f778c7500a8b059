package app.model;

import java.io.Serializable;

/** A first or last train: its time of day and the station it runs to. */
public class TrainTime implements Serializable {
    private int id;
    private Station toStation;
    private String time;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public Station getToStation() { return toStation; }
    public void setToStation(Station toStation) { this.toStation = toStation; }
    public String getTime() { return time; }
    public void setTime(String time) { this.time = time; }
}
