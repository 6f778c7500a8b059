package app.model;

import java.io.Serializable;
import java.util.ArrayList;

/** The service status of one line, with its disruptions. */
public class LineStatus implements Serializable {
    private TubeLine line;
    private String status;
    private ArrayList<Disruption> disruptions = new ArrayList<>();

    public TubeLine getLine() { return line; }
    public void setLine(TubeLine line) { this.line = line; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public ArrayList<Disruption> getDisruptions() { return disruptions; }
}
