package app.model;

import java.io.Serializable;

/** A disruption on a line. */
public class Disruption implements Serializable {
    private String description;

    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
}
