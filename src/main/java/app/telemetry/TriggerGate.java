package app.telemetry;

/**
 * Lets tasks through only while the SDK's task running is enabled.
 */
public final class TriggerGate {
    public volatile boolean enabled;

    public TriggerGate(boolean enabled) {
        this.enabled = enabled;
    }

    public final boolean allows(ExecutionContext task) {
        return enabled;
    }
}
