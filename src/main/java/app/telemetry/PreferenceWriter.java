package app.telemetry;

import android.content.SharedPreferences;

/**
 * Writes one string value into a preferences file.
 */
public final class PreferenceWriter {
    public static void write(SharedPreferences preferences, String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
