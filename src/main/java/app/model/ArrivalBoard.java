package app.model;

import java.io.Serializable;
import java.util.ArrayList;

/** First and last trains of one line at one station, a DaySchedule for each weekday from Monday. */
public class ArrivalBoard implements Serializable {
    private TubeLine line;
    private int stationId;
    private ArrayList<DaySchedule> days = new ArrayList<>();

    public TubeLine getLine() { return line; }
    public void setLine(TubeLine line) { this.line = line; }
    public int getStationId() { return stationId; }
    public void setStationId(int stationId) { this.stationId = stationId; }
    public ArrayList<DaySchedule> getDays() { return days; }
}
