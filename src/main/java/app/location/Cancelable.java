package app.location;

/** Marker passed to {@link LocationTracker#launch}. */
public interface Cancelable {}
