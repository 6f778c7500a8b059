package app.location;

/**
 * The implementation in LocationSourceImpl answers false to every one of these.
 */
public interface SettingsChecker {
    boolean isEnabled();

    boolean isRunning();

    boolean isPassive();

    boolean shouldRequest(Priority request, SyncState refresh);
}
