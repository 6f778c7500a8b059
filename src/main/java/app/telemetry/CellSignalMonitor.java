/*
 * Registers a telephony callback with the TelephonyManager on start and removes it on stop, with
 * callbacks run on the given executor. When the network state source reports both full access and
 * the read-phone-state permission, a new modern callback is created and registered; otherwise the
 * legacy callback built in the constructor is used. With a null TelephonyManager, start and stop
 * register and unregister nothing.
 */
package app.telemetry;

import android.annotation.SuppressLint;
import android.telephony.TelephonyManager;

import java.util.concurrent.Executor;

@SuppressLint({"InlinedApi"})
public final class CellSignalMonitor extends StateMonitorBase {
    public final Executor executor;
    public final LegacyTelephonyCallback legacyCallback;
    // Left null until startListening takes the modern path; stopListening checks it to decide
    // whether a modern callback needs unregistering.
    public ModernTelephonyCallback modernCallback;
    public final NetworkStateSource networkState;
    public final TelephonyManager telephonyManager;

    public CellSignalMonitor(TelephonyManager telephonyManager, NetworkStateSource networkStateSource, CellInfoCache monitorContext, Executor executor) {
        super(monitorContext);
        this.telephonyManager = telephonyManager;
        this.networkState = networkStateSource;
        this.executor = executor;
        // Created once and reused, so the same instance is passed to both register and unregister.
        this.legacyCallback = new LegacyTelephonyCallback(this);
    }

    @Override
    public final void startListening() {
        if (this.networkState.hasFullAccess() && this.networkState.hasReadPhoneStatePermission()) {
            ModernTelephonyCallback modernTelephonyCallback = new ModernTelephonyCallback(this);
            this.modernCallback = modernTelephonyCallback;
            TelephonyManager telephonyManager = this.telephonyManager;
            if (telephonyManager != null) {
                telephonyManager.registerTelephonyCallback(this.executor, modernTelephonyCallback);
                return;
            }
            return;
        }
        TelephonyManager telephonyManager2 = this.telephonyManager;
        if (telephonyManager2 != null) {
            telephonyManager2.registerTelephonyCallback(this.executor, this.legacyCallback);
        }
    }

    @Override
    public final void stopListening() {
        // The legacy callback is unregistered whenever a manager exists, whichever path
        // startListening took.
        TelephonyManager telephonyManager = this.telephonyManager;
        if (telephonyManager != null) {
            telephonyManager.unregisterTelephonyCallback(this.legacyCallback);
        }
        ModernTelephonyCallback modernTelephonyCallback = this.modernCallback;
        if (modernTelephonyCallback != null) {
            TelephonyManager telephonyManager2 = this.telephonyManager;
            if (telephonyManager2 != null) {
                telephonyManager2.unregisterTelephonyCallback(modernTelephonyCallback);
            }
        }
    }
}
