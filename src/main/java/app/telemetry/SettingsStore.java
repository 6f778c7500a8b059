/*
 * Defines a settings store that takes a parsed payload, answers key, readiness and enabled
 * queries, and can be timestamped or cleared.
 */
package app.telemetry;

import org.json.JSONException;

public interface SettingsStore {
    Snapshot getSnapshot();
    Configs getDefaults();
    /**
     * Payload parsing problems reach the caller as JSONException.
     */
    void applyPayload(SettingsPayload.Content payload) throws JSONException;
    boolean hasKey(String key);
    boolean isReady();
    boolean isEnabled();
    Experiment getRequest();
    long getDuration(String key);
    Configs getConfig(String key);
    void setTimestamp(long expiry);
    void clear();
}
