package app.model;

import java.io.Serializable;

/** One train expected at a platform; the arrival time is in epoch seconds. */
public class Arrival implements Serializable {
    private Departure departure;
    private String destination = "";
    private String trainNumber;
    private String vehicleId;
    private String currentLocation = "";
    private long arrivalTime;

    public Departure getDeparture() { return departure; }
    public void setDeparture(Departure departure) { this.departure = departure; }
    public String getDestination() { return destination; }
    public void setDestination(String destination) { this.destination = destination; }
    public String getTrainNumber() { return trainNumber; }
    public void setTrainNumber(String trainNumber) { this.trainNumber = trainNumber; }
    public String getVehicleId() { return vehicleId; }
    public void setVehicleId(String vehicleId) { this.vehicleId = vehicleId; }
    public String getCurrentLocation() { return currentLocation; }
    public void setCurrentLocation(String currentLocation) { this.currentLocation = currentLocation; }
    public long getArrivalTime() { return arrivalTime; }
    public void setArrivalTime(long arrivalTime) { this.arrivalTime = arrivalTime; }
}
