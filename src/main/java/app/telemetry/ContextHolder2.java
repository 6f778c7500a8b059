/*
 * Wraps one NetworkInfoProvider, set once at construction and read through a public field.
 */
package app.telemetry;

public final class ContextHolder2 {
    public final NetworkInfoProvider provider;

    public ContextHolder2(NetworkInfoProvider provider) {
        this.provider = provider;
    }
}
