/*
 * Four yes/no gates; shouldRequest also takes a Priority and a SyncState.
 */
package app.location;

public interface SettingsChecker {
    boolean canRefresh();

    boolean canRunNow();

    boolean resetWindow();

    boolean shouldRequest(Priority request, SyncState refresh);
}
