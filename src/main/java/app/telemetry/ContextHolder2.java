package app.telemetry;

/**
 * Holds a single network provider reference.
 */
public final class ContextHolder2 {
    public final NetworkProvider provider;

    public ContextHolder2(NetworkProvider provider) {
        this.provider = provider;
    }
}
