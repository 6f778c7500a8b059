package app.telemetry;

/**
 * Implementation of {@link TelephonyStateListener} to return the
 * result of a
 * {@link ConnectivityState#getTimestamp()} call.
 */
public final class ElapsedSample extends TelephonyStateListener {

    public final ConnectivityState source;

    /**
     * Constructor.
     *
     * @param source the state whose timestamp is reported
     * @param permissionsModel passed on to the base listener
     */
    public ElapsedSample(final ConnectivityState source,
            final NetworkStateSource3 permissionsModel) {
        super(permissionsModel);

        this.source = source;
    }

    /**
     * @return the timestamp reported by the {@link ConnectivityState}
     */
    @Override
    public final long getEventTime() {
        // The time is read from the source on every call, not captured when the listener is built.
        return source.getTimestamp();
    }
}
