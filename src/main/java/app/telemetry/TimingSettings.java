package app.telemetry;

import com.cyleren.sdk.framework.SdkState;

/**
 * The database's soft and hard size limits in bytes as the configuration sets them; both default
 * to the minimum limits in Defaults.
 */
public final class TimingSettings {
    public static long getSoftFileSizeLimit() {
        return PreferenceStore.getLongPreference(SdkState.appContext, "TNAT_SDK_Configuration.getSoftFileSizeLimit()", Defaults.minSoftLimit);
    }

    public static void setSoftFileSizeLimit(long value) {
        PreferenceStore.setLongPreference(SdkState.appContext, "TNAT_SDK_Configuration.getSoftFileSizeLimit()", value);
    }

    public static long getHardFileSizeLimit() {
        return PreferenceStore.getLongPreference(SdkState.appContext, "TNAT_SDK_Configuration.getHardFileSizeLimit()", Defaults.minHardLimit);
    }

    public static void setHardFileSizeLimit(long value) {
        PreferenceStore.setLongPreference(SdkState.appContext, "TNAT_SDK_Configuration.getHardFileSizeLimit()", value);
    }
}
