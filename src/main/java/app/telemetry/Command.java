package app.telemetry;

/**
 * A request the SDK carries out on its service locator.
 */
public interface Command {
    void run();
}
