package app.telemetry;

/**
 * Hears the error that stopped a UDP send loop.
 */
public interface ErrorSink {
    void onError(Exception error);
}
