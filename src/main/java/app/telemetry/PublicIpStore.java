package app.telemetry;

import android.content.Context;

/**
 * The public IPs last seen, as JSON keyed by the network type they were seen on (1 is Wi-Fi),
 * each entry with its "ip" and "time" (ms); kept in the SDK's preferences.
 */
public final class PublicIpStore {
    public static final String KEY = "publicIps";
    private final Context context;

    public PublicIpStore(Context context) {
        this.context = context;
    }

    /** The stored JSON, or "" when none is stored. */
    public String getPublicIpJson() {
        return PreferenceStore.getPreferenceString(context, KEY, "");
    }

    public void setPublicIpJson(String json) {
        PreferenceStore.setStringPreference(context, KEY, json);
    }
}
