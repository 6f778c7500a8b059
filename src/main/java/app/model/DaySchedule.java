package app.model;

import java.io.Serializable;
import java.util.ArrayList;

/** The first and last trains of one day (1 is Monday). */
public class DaySchedule implements Serializable {
    private int day;
    private ArrayList<TrainTime> firstTrains = new ArrayList<>();
    private ArrayList<TrainTime> lastTrains = new ArrayList<>();

    public int getDay() { return day; }
    public void setDay(int day) { this.day = day; }
    public ArrayList<TrainTime> getFirstTrains() { return firstTrains; }
    public ArrayList<TrainTime> getLastTrains() { return lastTrains; }
}
