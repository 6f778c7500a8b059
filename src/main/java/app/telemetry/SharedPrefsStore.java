package app.telemetry;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The downloaded deployment configuration, one preference per top-level section, and the time
 * of its last update ("updateManagerMeta").
 */
public final class SharedPrefsStore implements EventMarker {
    public final SharedPreferences preferences;

    public SharedPrefsStore(Context context) {
        this.preferences = context.getSharedPreferences("TUDSCConfigurationV2", 0);
    }

    public String get(String key) {
        return preferences.getString(key, null);
    }

    public void put(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }
}
