package app.telemetry;

public final class DefaultStateHolder {
    /**
     * A shared default record whose fields are all zero, false or null.
     */
    public static final LocationRecord DEFAULT_STATE = new LocationRecord(0.0, 0.0, null, 0L, 0L, 0L, 0.0, 0.0f, 0.0f, 0.0f, 0, false, null, null, null);
}
