package app.telemetry;

/**
 * Holder for four shared components; field names do not match their types, so go by the
 * constructor parameters.
 */
public final class SdkComponents {

    public final BackgroundConfig context;

    public final NetworkStateSource settings;

    public final ExecutorStore store;

    public final ConnectivityInfo scheduler;

    public SdkComponents(BackgroundConfig context, NetworkStateSource networkStateSource, ExecutorStore store, ConnectivityInfo scheduler) {
        this.context = context;
        this.settings = networkStateSource;
        this.store = store;
        this.scheduler = scheduler;
    }
}
