/*
 * Static getters and setters for location and test-timing settings. Each pair reads and writes one
 * PreferenceStore key against SdkState.appContext, and the getter returns a fixed default when
 * nothing is stored. The foreground deltas fall back to the matching general setting, so they
 * chain two reads. saveLastLocation instead stores one JSON string in the multi-SDK preferences
 * and logs, rather than throws, on failure. Each getter and its setter must use the identical key
 * string, or stored values stop being found.
 */
package app.telemetry;

import com.cyleren.sdk.framework.SdkState;

import org.json.JSONObject;

public final class IcmpSettings {
    /**
     * Stored under "loc_1", default 0.
     */
    public static int getMinimumLocationAccuracy() {
        Defaults config = Defaults.INSTANCE;
        return PreferenceStore.getIntPreference(SdkState.appContext, "loc_1", 0);
    }

    public static void setMinimumLocationAccuracy(int value) {
        PreferenceStore.setIntPreference(SdkState.appContext, "loc_1", value);
    }

    /**
     * Stored under "loc_3", default 0.
     */
    public static int getMinimumHAILLocationAccuracy() {
        Defaults config = Defaults.INSTANCE;
        return PreferenceStore.getIntPreference(SdkState.appContext, "loc_3", 0);
    }

    public static void setMinimumHAILLocationAccuracy(int value) {
        PreferenceStore.setIntPreference(SdkState.appContext, "loc_3", value);
    }

    /**
     * Stored under "loc_0", default 0.
     */
    public static int getMinimumLocationAge() {
        Defaults config = Defaults.INSTANCE;
        return PreferenceStore.getIntPreference(SdkState.appContext, "loc_0", 0);
    }

    public static void setMinimumLocationAge(int value) {
        PreferenceStore.setIntPreference(SdkState.appContext, "loc_0", value);
    }

    /**
     * Stored under "loc_2", default 0.
     */
    public static int getMinimumHAILLocationAge() {
        Defaults config = Defaults.INSTANCE;
        return PreferenceStore.getIntPreference(SdkState.appContext, "loc_2", 0);
    }

    public static void setMinimumHAILLocationAge(int value) {
        PreferenceStore.setIntPreference(SdkState.appContext, "loc_2", value);
    }

    /**
     * Boolean under "loc_6", default false, written by setRunTestsOnPassiveLocationUpdate.
     */
    public static boolean runTestsOnPassiveLocationUpdate() {
        Defaults config = Defaults.INSTANCE;
        return PreferenceStore.getBooleanPreferenceWithDefault(SdkState.appContext, "loc_6", false);
    }

    /**
     * Boolean under "loc_4", default false, written by setUseLocationAvailabilityFlag.
     */
    public static boolean useLocationAvailabilityFlag() {
        Defaults config = Defaults.INSTANCE;
        return PreferenceStore.getBooleanPreferenceWithDefault(SdkState.appContext, "loc_4", false);
    }

    /**
     * Boolean under "loc_5", default false, written by setUseLocationAvailabilityFlagHAIL.
     */
    public static boolean useLocationAvailabilityFlagHAIL() {
        Defaults config = Defaults.INSTANCE;
        return PreferenceStore.getBooleanPreferenceWithDefault(SdkState.appContext, "loc_5", false);
    }

    /**
     * Foreground override under "f_test3". When it is unset, the general server response delta is
     * used, which itself defaults to 1. Nothing stored gives 1, general 5 with the foreground
     * unset gives 5, and foreground 3 gives 3 whatever the general value is.
     */
    public static int getForegroundLocationServerResponseTestDelta() {
        int locationServerResponseTestDelta = getLocationServerResponseTestDelta();
        return PreferenceStore.getIntPreference(SdkState.appContext, "f_test3", locationServerResponseTestDelta);
    }

    /**
     * Packs nine values into one JSON object and stores its text under "loc_8" in the preferences
     * file named by getMultiSdkPrefsName, separate from the PreferenceStore keys. A NaN or
     * infinite double makes put throw before anything is stored. Every exception is logged with
     * its message and swallowed.
     */
    public static void saveLastLocation(double latitude,
                                        double longitude,
                                        double altitude,
                                        double speed,
                                        double bearing,
                                        double horizontalAccuracy,
                                        double verticalAccuracy,
                                        long lastLocationChange,
                                        long lastLocationChangeInDeviceTime) {
        try {
            JSONObject locationData = new JSONObject();
            locationData.put("lastKnownLat", latitude);
            locationData.put("lastKnownLng", longitude);
            locationData.put("lastKnownAltitude", altitude);
            locationData.put("lastKnownSpeed", speed);
            locationData.put("lastKnownBearing", bearing);
            locationData.put("lastKnownHorizontalAccuracy", horizontalAccuracy);
            locationData.put("lastKnownVerticalAccuracy", verticalAccuracy);
            locationData.put("lastLocationChange", lastLocationChange);
            locationData.put("lastLocationChangeInDeviceTime", lastLocationChangeInDeviceTime);
            SdkPreferences.setStringPref(
                    SdkState.appContext,
                    SdkPreferences.getMultiSdkPrefsName(SdkState.appContext),
                    "loc_8",
                    locationData.toString()
            );
        } catch (Exception e) {
            Logger.error(
                    IcmpSettings.class.getName(),
                    MessageBuilder.start("Error while storing location ")
                            .append(e.getMessage())
                            .toString()
            );
        }
    }

    public static void setForegroundLocationServerResponseTestDelta(int value) {
        PreferenceStore.setIntPreference(SdkState.appContext, "f_test3", value);
    }

    public static void setRunTestsOnPassiveLocationUpdate(boolean enabled) {
        PreferenceStore.setBooleanPreference(SdkState.appContext, "loc_6", enabled);
    }

    /**
     * Foreground override under "f_test5", falling back to the "loc_7" value, which defaults to 0.
     */
    public static int getForegroundLocationTestTimeDelta() {
        int loc7 = getLocationTestTimeDelta();
        return PreferenceStore.getIntPreference(SdkState.appContext, "f_test5", loc7);
    }

    public static void setForegroundLocationTestTimeDelta(int value) {
        PreferenceStore.setIntPreference(SdkState.appContext, "f_test5", value);
    }

    public static void setUseLocationAvailabilityFlag(boolean enabled) {
        PreferenceStore.setBooleanPreference(SdkState.appContext, "loc_4", enabled);
    }

    /**
     * Foreground override under "f_test4", falling back to the general throughput delta, which
     * defaults to 1.
     */
    public static int getForegroundLocationThroughputTestDelta() {
        int locationThroughputTestDelta = getLocationThroughputTestDelta();
        return PreferenceStore.getIntPreference(SdkState.appContext, "f_test4", locationThroughputTestDelta);

    }

    public static void setForegroundLocationThroughputTestDelta(int value) {
        PreferenceStore.setIntPreference(SdkState.appContext, "f_test4", value);
    }

    public static void setUseLocationAvailabilityFlagHAIL(boolean enabled) {
        PreferenceStore.setBooleanPreference(SdkState.appContext, "loc_5", enabled);
    }

    /**
     * The key is the whole literal string, and setLocationUpdateTime must repeat it exactly.
     * Default is 20.
     */
    public static int getLocationUpdateTime() {
        return PreferenceStore.getIntPreference(SdkState.appContext, "TNAT_SDK_LocationConfiguration.getLocationUpdateTime()", 20);
    }

    public static void setLocationUpdateTime(int value) {
        PreferenceStore.setIntPreference(SdkState.appContext, "TNAT_SDK_LocationConfiguration.getLocationUpdateTime()", value);
    }

    /**
     * Default 10; the key is shared with setLocationPassiveUpdateTime.
     */
    public static int getLocationPassiveUpdateTime() {
        return PreferenceStore.getIntPreference(SdkState.appContext, "TNAT_SDK_LocationConfiguration.getLocationPassiveUpdateTime", 10);
    }

    public static void setLocationPassiveUpdateTime(int value) {
        PreferenceStore.setIntPreference(SdkState.appContext, "TNAT_SDK_LocationConfiguration.getLocationPassiveUpdateTime", value);
    }

    /**
     * Default 1. This is also the fallback for the foreground server response delta.
     */
    public static int getLocationServerResponseTestDelta() {
        return PreferenceStore.getIntPreference(SdkState.appContext, "TNAT_SDK_LocationConfiguration.getLocationServerResponseTestDelta()", 1);
    }

    public static void setLocationServerResponseTestDelta(int value) {
        PreferenceStore.setIntPreference(SdkState.appContext, "TNAT_SDK_LocationConfiguration.getLocationServerResponseTestDelta()", value);
    }

    /**
     * Stored under "loc_7", default 0. This is also the fallback for the foreground test time
     * delta.
     */
    public static int getLocationTestTimeDelta() {
        Defaults config = Defaults.INSTANCE;
        return PreferenceStore.getIntPreference(SdkState.appContext, "loc_7", 0);
    }

    public static void setLocationTestTimeDelta(int value) {
        PreferenceStore.setIntPreference(SdkState.appContext, "loc_7", value);
    }

    /**
     * Default 1. This is also the fallback for the foreground throughput delta.
     */
    public static int getLocationThroughputTestDelta() {
        return PreferenceStore.getIntPreference(SdkState.appContext, "TNAT_SDK_LocationConfiguration.getLocationThroughputTestDelta()", 1);
    }

    public static void setLocationThroughputTestDelta(int value) {
        PreferenceStore.setIntPreference(SdkState.appContext, "TNAT_SDK_LocationConfiguration.getLocationThroughputTestDelta()", value);
    }

    /**
     * Stored as an int priority and mapped through LocationPriority.fromPriority. The default comes
     * from Defaults.locationDefaults.priority.
     */
    public static LocationPriority getLocationType() {
        int intPreference = PreferenceStore.getIntPreference(SdkState.appContext, "TNAT_SDK_LocationConfiguration.getLocationType()", Defaults.locationDefaults.priority);
        return LocationPriority.fromPriority(intPreference);
    }

    /**
     * Stores the raw int; getLocationType maps it back on every read.
     */
    public static void setLocationType(int value) {
        PreferenceStore.setIntPreference(SdkState.appContext, "TNAT_SDK_LocationConfiguration.getLocationType()", value);
    }

    /**
     * Default 30.
     */
    public static int getLocationUpdateDistance() {
        return PreferenceStore.getIntPreference(SdkState.appContext, "TNAT_SDK_LocationConfiguration.getLocationUpdateDistance()", 30);
    }

    public static void setLocationUpdateDistance(int value) {
        PreferenceStore.setIntPreference(SdkState.appContext, "TNAT_SDK_LocationConfiguration.getLocationUpdateDistance()", value);
    }

    /**
     * Stored under the short key "l3", default 900.
     */
    public static int getLocationBackgroundUpdateTime() {
        return PreferenceStore.getIntPreference(SdkState.appContext, "l3", 900);
    }

    public static void setLocationBackgroundUpdateTime(int value) {
        PreferenceStore.setIntPreference(SdkState.appContext, "l3", value);
    }
}
