package app.telemetry;

import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyDisplayInfo;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.function.Supplier;

/**
 * One subscription's phone state: its TelephonyManager, the phone state listener that
 * PhoneStateListenerSetup starts for it, the latest signal strength, service state and display
 * info that listener reports, and the network state trackers registered on that listener.
 */
public final class PhoneStateController implements StateMonitorBase.SignalStrengthListener,
        StateMonitorBase.ServiceStateListener, StateMonitorBase.DisplayInfoListener {
    public final Object lock = new Object();
    public final TelephonyManager telephonyManager;
    public final ConnectivityInfo connectivityInfo;
    public final Supplier<TaskSettings> settings;
    public final NetworkStateSource networkStateSource;
    public final CellInfoCache monitorContext;
    public final Executor executor;
    public final DeviceInfo deviceInfo;
    public final List<NetworkStateTracker> listeners = new ArrayList<>();
    public StateMonitorBase phoneStateListener;
    public volatile SignalStrength signalStrength;
    public volatile ServiceState serviceState;
    public volatile TelephonyDisplayInfo displayInfo;

    public PhoneStateController(TelephonyManager telephonyManager, ConnectivityInfo connectivityInfo,
            Supplier<TaskSettings> settings, NetworkStateSource networkStateSource, CellInfoCache monitorContext,
            Executor executor, DeviceInfo deviceInfo) {
        this.telephonyManager = telephonyManager;
        this.connectivityInfo = connectivityInfo;
        this.settings = settings;
        this.networkStateSource = networkStateSource;
        this.monitorContext = monitorContext;
        this.executor = executor;
        this.deviceInfo = deviceInfo;
    }

    @Override
    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
        this.signalStrength = signalStrength;
    }

    @Override
    public void onServiceStateChanged(ServiceState serviceState) {
        this.serviceState = serviceState;
    }

    @Override
    public void onDisplayInfoChanged(TelephonyDisplayInfo displayInfo) {
        this.displayInfo = displayInfo;
    }

    /**
     * The tracker is told of the listener's service state and display info from now on, starting
     * with those already seen.
     */
    public void registerCallbacks(NetworkStateTracker tracker) {
        synchronized (listeners) {
            if (!listeners.contains(tracker)) {
                listeners.add(tracker);
            }
        }
        StateMonitorBase listener = phoneStateListener;
        if (listener != null) {
            synchronized (listener.serviceControllers) {
                listener.serviceControllers.add(tracker);
            }
            synchronized (listener.dataControllers) {
                listener.dataControllers.add(tracker);
            }
            listener.attachServiceController(tracker);
            listener.attachDataController(tracker);
        }
    }

    public void unregisterCallbacks(NetworkStateTracker tracker) {
        StateMonitorBase listener = phoneStateListener;
        if (listener != null) {
            synchronized (listener.serviceControllers) {
                listener.serviceControllers.remove(tracker);
            }
            synchronized (listener.dataControllers) {
                listener.dataControllers.remove(tracker);
            }
        }
    }
}
