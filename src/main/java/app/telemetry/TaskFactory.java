/*
 * Holds a ThreadTracker, AdaptiveSettings and CipherService and builds fresh objects from them on
 * each call: an HttpFetcher over the tracker, or a ConfigImpl over all three.
 */
package app.telemetry;

public final class TaskFactory implements ConfigProvider {


    public final ThreadTracker context;
    public final AdaptiveSettings settings;

    public final CipherService gateway;

    public TaskFactory(ThreadTracker context, AdaptiveSettings settings, CipherService gateway) {
        this.context = context;
        this.settings = settings;
        this.gateway = gateway;
    }

    public final ResponseFetcher createCheck() {
        return new HttpFetcher(this.context);
    }

    @Override
    public final Config getConfig() {
        return new ConfigImpl(this.context, this.settings, this.gateway);
    }
}
