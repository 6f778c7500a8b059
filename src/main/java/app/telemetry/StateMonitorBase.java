package app.telemetry;

import android.telephony.CellInfo;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyDisplayInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The base of a subscription's phone state listeners (TelephonyCallback or PhoneStateListener
 * based). It keeps the latest signal strength, service state and display info, hands each to the
 * controllers attached for that kind, and stores reported cell lists in its cell info cache.
 */
public abstract class StateMonitorBase {
    public interface SignalStrengthListener {
        void onSignalStrengthsChanged(SignalStrength signalStrength);
    }

    public interface ServiceStateListener {
        void onServiceStateChanged(ServiceState serviceState);
    }

    public interface DisplayInfoListener {
        void onDisplayInfoChanged(TelephonyDisplayInfo displayInfo);
    }

    public final CellInfoCache monitorContext;
    public final List<SignalStrengthListener> signalControllers = new ArrayList<>();
    public final List<ServiceStateListener> serviceControllers = new ArrayList<>();
    public final List<DisplayInfoListener> dataControllers = new ArrayList<>();
    public volatile SignalStrength signalStrength;
    public volatile ServiceState serviceState;
    public volatile TelephonyDisplayInfo displayInfo;

    public StateMonitorBase(CellInfoCache monitorContext) {
        this.monitorContext = monitorContext;
    }

    public abstract void startListening();

    public abstract void stopListening();

    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
        this.signalStrength = signalStrength;
        for (SignalStrengthListener listener : copy(signalControllers)) {
            listener.onSignalStrengthsChanged(signalStrength);
        }
    }

    public void onServiceStateChanged(ServiceState serviceState) {
        this.serviceState = serviceState;
        for (ServiceStateListener listener : copy(serviceControllers)) {
            listener.onServiceStateChanged(serviceState);
        }
    }

    public void onDisplayInfoChanged(TelephonyDisplayInfo displayInfo) {
        this.displayInfo = displayInfo;
        for (DisplayInfoListener listener : copy(dataControllers)) {
            listener.onDisplayInfoChanged(displayInfo);
        }
    }

    /** A reported cell list replaces the cache's, so the next reads need no query of their own. */
    public void onCellInfoChanged(List<CellInfo> cellInfos) {
        if (monitorContext != null) {
            monitorContext.setCachedCellInfos(cellInfos);
        }
    }

    /** An attached controller is told at once of the value already seen, if any. */
    public void attachSignalController(SignalStrengthListener listener) {
        SignalStrength last = signalStrength;
        if (last != null) {
            listener.onSignalStrengthsChanged(last);
        }
    }

    public void attachServiceController(ServiceStateListener listener) {
        ServiceState last = serviceState;
        if (last != null) {
            listener.onServiceStateChanged(last);
        }
    }

    public void attachDataController(DisplayInfoListener listener) {
        TelephonyDisplayInfo last = displayInfo;
        if (last != null) {
            listener.onDisplayInfoChanged(last);
        }
    }

    private static <T> List<T> copy(List<T> list) {
        synchronized (list) {
            return new ArrayList<>(list);
        }
    }
}
