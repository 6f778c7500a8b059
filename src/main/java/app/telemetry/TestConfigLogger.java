/*
 * Stores throughput and server-response test settings as integer preferences. Each method makes
 * one PreferenceStore call under its own fixed key, using SdkState.appContext, which must already
 * be set.
 */
package app.telemetry;

import com.cyleren.sdk.framework.SdkState;

public final class TestConfigLogger {
    public static final void logThroughputTestSize(TestSizeProfile testSize) {
        // Stores the profile's integer value, not the profile itself.
        PreferenceStore.setIntPreference(SdkState.appContext, "TTQoSSDK.getThroughputTestSize()", testSize.getValue());
    }

    public static final void logThroughputDownloadTimeOut(int timeout) {
        // Timeouts, delays, counts and sizes are stored exactly as passed, with no range check.
        PreferenceStore.setIntPreference(SdkState.appContext, "TTQoSSDK.getThroughputTestDownloadTimeOut()", timeout);
    }

    public static final void logThroughputUploadTimeOut(int timeout) {
        PreferenceStore.setIntPreference(SdkState.appContext, "TTQoSSDK.getThroughputTestUploadTimeOut()", timeout);
    }

    public static final void logServerResponseTestDelay(int delay) {
        PreferenceStore.setIntPreference(SdkState.appContext, "TTQoSSDK.getServerResponseTestDelayBetweenPackets()", delay);
    }

    public static final void logServerResponseTestPackets(int packets) {
        PreferenceStore.setIntPreference(SdkState.appContext, "TTQoSSDK.getNumberOfServerResponseTestPackets()", packets);
    }

    public static final void logServerResponseTestTimeOut(int timeout) {
        PreferenceStore.setIntPreference(SdkState.appContext, "TTQoSSDK.getServerResponseTestTimeOut()", timeout);
    }

    public static final void logServerResponseTestPacketSize(int packetSize) {
        PreferenceStore.setIntPreference(SdkState.appContext, "TTQoSSDK.getServerResponseTestPacketSize()", packetSize);
    }
}
