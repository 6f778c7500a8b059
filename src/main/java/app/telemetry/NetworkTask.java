package app.telemetry;

/**
 * One job in the SDK's network queue, with the tag it is queued under.
 */
public final class NetworkTask {
    public final Runnable runnable;
    public final String tag;

    public NetworkTask(Runnable runnable, String tag) {
        this.runnable = runnable;
        this.tag = tag;
    }
}
