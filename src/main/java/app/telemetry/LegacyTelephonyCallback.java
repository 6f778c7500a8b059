/*
 * Forwards signal strength, service state and display info callbacks from the platform
 * TelephonyCallback API to a CellSignalMonitor, passing each argument straight through.
 */
package app.telemetry;

import android.annotation.SuppressLint;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyDisplayInfo;

import java.util.Objects;

/**
 * The NewApi lint check is suppressed, so this class may only be created and registered on
 * platform versions that provide TelephonyCallback.
 */
@SuppressLint("NewApi")
public class LegacyTelephonyCallback extends TelephonyCallback implements TelephonyCallback.SignalStrengthsListener, TelephonyCallback.ServiceStateListener, TelephonyCallback.DisplayInfoListener {
    /**
     * Receives every callback on the thread that delivers it, since this class adds no
     * synchronisation of its own.
     */
    public final CellSignalMonitor sink;

    public LegacyTelephonyCallback(CellSignalMonitor sink) {
        this.sink = sink;
    }

    @Override
    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
        Objects.toString(signalStrength);
        this.sink.onSignalStrengthsChanged(signalStrength);
    }

    @Override
    public void onServiceStateChanged(ServiceState serviceState) {
        Objects.toString(serviceState);
        this.sink.onServiceStateChanged(serviceState);
    }

    @Override
    public void onDisplayInfoChanged(TelephonyDisplayInfo telephonyDisplayInfo) {
        Objects.toString(telephonyDisplayInfo);
        this.sink.onDisplayInfoChanged(telephonyDisplayInfo);
    }
}
