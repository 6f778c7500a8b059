package app.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A tube station as stored in the stations table, with its lines and zones; the distance from the
 * user's fix is set by the search and orders stations nearest first.
 */
public class Station implements Serializable, Comparable<Station> {
    private int id;
    private String stationCode;
    private String name;
    private boolean carPark;
    private int cashMachines;
    private boolean toilets;
    private boolean waitingRoom;
    private double latitude;
    private double longitude;
    private float distance;
    private ArrayList<TubeLine> lines = new ArrayList<>();
    private ArrayList<Zone> zones = new ArrayList<>();

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getStationCode() { return stationCode; }
    public void setStationCode(String stationCode) { this.stationCode = stationCode; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public boolean isCarPark() { return carPark; }
    public void setCarPark(boolean carPark) { this.carPark = carPark; }
    public int getCashMachines() { return cashMachines; }
    public void setCashMachines(int cashMachines) { this.cashMachines = cashMachines; }
    public boolean isToilets() { return toilets; }
    public void setToilets(boolean toilets) { this.toilets = toilets; }
    public boolean isWaitingRoom() { return waitingRoom; }
    public void setWaitingRoom(boolean waitingRoom) { this.waitingRoom = waitingRoom; }
    public double getLatitude() { return latitude; }
    public void setLatitude(double latitude) { this.latitude = latitude; }
    public double getLongitude() { return longitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }
    public float getDistance() { return distance; }
    public void setDistance(float distance) { this.distance = distance; }
    public ArrayList<TubeLine> getLines() { return lines; }
    public void setLines(ArrayList<TubeLine> lines) { this.lines = lines; }
    public ArrayList<Zone> getZones() { return zones; }

    @Override
    public int compareTo(Station other) {
        return Float.compare(distance, other.distance);
    }

    @Override
    public String toString() {
        return name;
    }
}
