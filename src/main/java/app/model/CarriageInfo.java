package app.model;

import java.io.Serializable;

/** A best-carriage row: which carriage to board on a line at a station for an exit or change. */
public class CarriageInfo implements Serializable {
    private int bestId;
    private int lineId;
    private int stationId;
    private int exitToLine;
    private String direction;
    private int carriageNumber;

    public int getBestId() { return bestId; }
    public void setBestId(int bestId) { this.bestId = bestId; }
    public int getLineId() { return lineId; }
    public void setLineId(int lineId) { this.lineId = lineId; }
    public int getStationId() { return stationId; }
    public void setStationId(int stationId) { this.stationId = stationId; }
    public int getExitToLine() { return exitToLine; }
    public void setExitToLine(int exitToLine) { this.exitToLine = exitToLine; }
    public String getDirection() { return direction; }
    public void setDirection(String direction) { this.direction = direction; }
    public int getCarriageNumber() { return carriageNumber; }
    public void setCarriageNumber(int carriageNumber) { this.carriageNumber = carriageNumber; }
}
