/*
 * Keeps the device configuration string in SdkState.lastDevConfig and the dev_config_r1
 * preference, writing the preference only when the new value differs. While the in-memory value
 * equals -16384, it is first reloaded from preferences, whose default is the same string.
 */
package app.telemetry;

import android.content.Context;

import com.cyleren.sdk.framework.SdkState;

public final class DevConfigWriter implements Runnable {

    public final Context context;
    public final String deviceConfig;

    public DevConfigWriter(final Context context, final String deviceConfig) {
        this.context = context;
        this.deviceConfig = deviceConfig;
    }

    @Override
    public void run() {
        final Context ctx = this.context;

        if (SdkState.lastDevConfig.equals("-16384")) {
            SdkState.lastDevConfig =
                    PreferenceStore.getPreferenceString(ctx, "dev_config_r1", "-16384");
        }

        String lastKnownConfig = SdkState.lastDevConfig;
        if (!deviceConfig.equals(lastKnownConfig)) {
            SdkState.lastDevConfig = deviceConfig;
            PreferenceStore.setStringPreference(ctx, "dev_config_r1", deviceConfig);
        }
    }
}
