package app.model;

import java.io.Serializable;

/** A fare zone of a station. */
public class Zone implements Serializable {
    private final String name;

    public Zone(String name) { this.name = name; }

    public String getName() { return name; }
}
