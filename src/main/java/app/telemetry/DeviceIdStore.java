package app.telemetry;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyleren.sdk.framework.SdkIdWriter;

/**
 * Where the SDK keeps its device ID: the "app_config0" entry of the SDK's shared preferences,
 * written through SdkIdWriter, which keeps the ID only when the device ID setting allows it.
 */
public final class DeviceIdStore {
    public static final DeviceIdStore instance = new DeviceIdStore();
    /** 1 once an ID was handed to the store in this process. */
    public static volatile int state = 0;

    public static String getStoredId(Context context) {
        return prefs(context).getString("app_config0", null);
    }

    public static void storeId(Context context, String id) {
        state = 1;
        new SdkIdWriter(context, id).run();
    }

    /**
     * Lifetime of a device ID in minutes (QoSSettings "deviceIdLifetimeMinutes"); 0, the default,
     * keeps an ID for good.
     */
    public static long getStoredMinutes(Context context) {
        return QoSSettings.getInstance(context).prefs.getLong("deviceIdLifetimeMinutes", 0L);
    }

    public final void reset(Context context) {
        prefs(context).edit().remove("app_config0").commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(SdkPreferences.getMultiSdkPrefsName(context), 0);
    }
}
