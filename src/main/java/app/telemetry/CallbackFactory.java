package app.telemetry;

/**
 * Holds the callback type a sampler hands its owner; a sampler makes its own instance.
 */
public final class CallbackFactory {
    public interface Callback {
    }
}
