/*
 * Reads network-related device settings through a ContentResolver. Each reader returns null when a
 * feature flag rules the setting out or when the read fails.
 */
package app.telemetry;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.provider.Settings;

public final class SettingsReader {
    public final ContentResolver resolver;
    public final ConnectivityInfo flags;

    public SettingsReader(ContentResolver resolver, ConnectivityInfo flags) {
        this.resolver = resolver;
        this.flags = flags;
    }

    @SuppressLint("NewApi")
    public final Boolean readMobileDataEnabled() {
        if (!flags.supportsMobileDataSetting()) {
            return null;
        }
        // A missing setting reads as 0, so it yields false rather than null.
        return Settings.Global.getInt(resolver, "mobile_data", 0) == 1;
    }

    public final Boolean readAirplaneMode() {
        try {
            // A missing setting reads as -1 and yields false; any exception yields null.
            return Settings.Global.getInt(resolver, "airplane_mode_on", -1) == 1;
        } catch (Exception e) {
            return null;
        }
    }

    @SuppressLint("NewApi")
    public final Integer readPreferredNetworkMode() {
        try {
            // No default is given, so an absent setting throws and yields null.
            return Integer.valueOf(Settings.Global.getInt(resolver, "preferred_network_mode"));
        } catch (Settings.SettingNotFoundException e) {
            return null;
        }
    }

    public final Boolean readAdaptiveConnectivity() {
        Boolean bool;
        if (!flags.supportsAdaptiveConnectivity()) {
            return null;
        }
        try {
            int i = Settings.Secure.getInt(resolver, "adaptive_connectivity_enabled", -1);
            // Only 0 and 1 map to a value; a missing setting (-1) or any other number gives null,
            // and so does a SecurityException.
            if (i == 0) {
                bool = Boolean.FALSE;
            } else {
                if (i == 1) {
                    bool = Boolean.TRUE;
                } else {
                    bool = null;
                }
            }
            return bool;
        } catch (SecurityException e) {
            return null;
        }
    }
}
