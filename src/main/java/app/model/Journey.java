package app.model;

import java.io.Serializable;
import java.util.ArrayList;

/** A planned route from an origin to a destination, as legs. */
public class Journey implements Serializable {
    private Station destination;
    private int minutes;
    private int changes;
    private boolean complete;
    private ArrayList<JourneyLeg> legs = new ArrayList<>();

    public Station getDestination() { return destination; }
    public void setDestination(Station destination) { this.destination = destination; }
    public int getMinutes() { return minutes; }
    public void setMinutes(int minutes) { this.minutes = minutes; }
    public int getChanges() { return changes; }
    public void setChanges(int changes) { this.changes = changes; }
    public boolean isComplete() { return complete; }
    public void setComplete(boolean complete) { this.complete = complete; }
    public ArrayList<JourneyLeg> getLegs() { return legs; }
}
