package app.telemetry;

/**
 * The SDK's run-state flags, shared by the start and stop paths, the queues and the receivers.
 */
public final class Flags {
    /** The SDK has been initialised in this process. */
    public static volatile boolean initialized;
    /** Collection is running. */
    public static volatile boolean running;
    /** A stop was asked for while the SDK could not stop at once; the next start honours it. */
    public static volatile boolean stopRequested;
    /** Queued network work may run. */
    public static volatile boolean enabled = true;
    /** Connectivity collection goes on while the app is in the background. */
    public static volatile boolean connectivityEnabled;
    /** A crash on one of the SDK's own threads stops the SDK. */
    public static volatile boolean stopOnSdkThreadCrash;
    /** A downloaded configuration may reschedule the configuration updates. */
    public static volatile boolean updateAllowed = true;
}
