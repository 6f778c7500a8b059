package app.telemetry;

/**
 * The player whose traffic samples a traffic source collects.
 */
public final class ServiceHolder {
    public final ExoPlayerAdapter clientState;

    public ServiceHolder(ExoPlayerAdapter clientState) {
        this.clientState = clientState;
    }
}
