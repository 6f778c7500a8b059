package app.telemetry;

import android.telephony.TelephonyDisplayInfo;

/**
 * Told of a subscription's service state and display info: once when first seen, then on each
 * change.
 */
public interface TelephonyCallback2 {
    void onServiceStateDetected(InternalServiceState serviceState);

    void onServiceStateChanged(InternalServiceState serviceState);

    void onDisplayInfoDetected(TelephonyDisplayInfo displayInfo);

    void onDisplayInfoChanged(TelephonyDisplayInfo displayInfo);
}
