/*
 * Keeps the latest telephony state for telemetry by registering four TelephonyCallback wrappers
 * that all forward to one anonymous listener, which writes the shared fields read by getState and
 * the getters. Display-info updates refresh network type, override type and NR state and, while
 * the SDK's network class is mobile, report a secondary cell change. Service-state and
 * cell-location updates record the current connection, except for whichever arrives first.
 * startListening must run before any field leaves its default, stopListening undoes it, and reset
 * restores the defaults while leaving the callbacks registered.
 */
package app.telemetry;

import android.os.Build;
import android.telephony.CellLocation;
import android.telephony.ServiceState;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyDisplayInfo;
import android.telephony.TelephonyManager;

import com.cyleren.sdk.framework.AutomatedCollection;
import com.cyleren.sdk.framework.SdkState;

import java.util.concurrent.Executor;

public final class TelephonyStateMonitor extends SignalStrengthProbe {

    /**
     * Null until the first service-state callback, and again after reset.
     */
    public ServiceState serviceState;

    public SubscriptionStatus overrideNetworkType;

    public NetworkType networkType;

    /**
     * NOT_PERFORMED until display info arrives; after that, UNKNOWN or CONNECTED.
     */
    public NrState nrState;


    public final CallStateCallback callStateCallback;


    public final CellLocationCallback cellLocationCallback;


    public final DisplayInfoCallback displayInfoCallback;

    public final ServiceStateCallback serviceStateCallback;

    /**
     * Shared by the service-state and cell-location handlers, so whichever callback arrives first
     * is the one that records nothing; only the constructor sets it true, so reset does not re-arm
     * it.
     */
    public boolean firstCallbackPending;

    /**
     * Holds -16384 from the constructor and reset until a call-state callback stores the
     * platform's value.
     */
    public int callState;

    public TelephonyStateListener callbackListener;

    /**
     * Each of the four nested callback classes logs receipt under the TUTelephonyManager tag and
     * forwards to the shared listener.
     */
    public static final class CallStateCallback extends TelephonyCallback implements TelephonyCallback.CallStateListener {
        public final TelephonyStateListener listener;

        public CallStateCallback(TelephonyStateListener listener) {
            this.listener = listener;
        }

        @Override
        public void onCallStateChanged(int callState) {
            Logger.log("TUTelephonyManager", "Received Call State Info " + callState);
            listener.onCallStateChanged(callState);
        }
    }

    public static final class CellLocationCallback extends TelephonyCallback implements TelephonyCallback.CellLocationListener {
        public final TelephonyStateListener listener;

        public CellLocationCallback(TelephonyStateListener listener) {
            this.listener = listener;
        }

        @Override
        public void onCellLocationChanged(CellLocation cellLocation) {
            Logger.log("TUTelephonyManager", "Received cell location changed");
            // The CellLocation argument is dropped; the listener only learns that the location
            // changed.
            listener.onCellLocationChanged2();
        }
    }

    public static final class DisplayInfoCallback extends TelephonyCallback implements TelephonyCallback.DisplayInfoListener {

        public final TelephonyStateListener listener;

        public DisplayInfoCallback(TelephonyStateListener listener) {
            this.listener = listener;
        }

        @Override
        public void onDisplayInfoChanged(TelephonyDisplayInfo displayInfo) {
            Logger.log("TUTelephonyManager", "Received Display Info");
            listener.onDisplayInfoChanged2(displayInfo);
        }
    }

    public interface TelephonyStateListener {
        void onCellLocationChanged2();

        void onCallStateChanged(int callState);

        void onDisplayInfoChanged2(TelephonyDisplayInfo displayInfo);

        void onServiceStateChanged2(ServiceState serviceState);
    }

    public static final class ServiceStateCallback extends TelephonyCallback implements TelephonyCallback.ServiceStateListener {
        public final TelephonyStateListener listener;

        public ServiceStateCallback(TelephonyStateListener listener) {
            this.listener = listener;
        }

        @Override
        public void onServiceStateChanged(ServiceState serviceState) {
            Logger.log("TUTelephonyManager", "Received Service State Info");
            listener.onServiceStateChanged2(serviceState);
        }
    }

    /**
     * Runs each callback on the thread that calls execute and logs any Throwable,
     * AbstractMethodError included, before handing it to CrashHandler's uncaughtException with the
     * current thread; the two branches differ only in their message.
     */
    public static final class SafeExecutor implements Executor {
        @Override
        public void execute(Runnable runnable) {
            LogLevel logLevel = LogLevel.ERROR;
            try {
                runnable.run();
            } catch (AbstractMethodError e) {
                Diagnostics.logMessage(logLevel.high, "TUTelephonyManager",
                        MessageBuilder.start("AbstractMethodError in TelephonyCallback Runnable: ").append(e.getMessage()).toString(), null);
                CrashHandler.getInstance().uncaughtException(Thread.currentThread(), e);
            } catch (Throwable th) {
                Diagnostics.logMessage(logLevel.high, "TUTelephonyManager",
                        MessageBuilder.start("Throwable in TelephonyCallback Runnable: ").append(th.getMessage()).toString(), null);
                CrashHandler.getInstance().uncaughtException(Thread.currentThread(), th);
            }
        }
    }

    public TelephonyStateMonitor() {
        this.serviceState = null;
        this.overrideNetworkType = SubscriptionStatus.UNKNOWN;
        this.networkType = NetworkType.UNKNOWN;
        this.nrState = NrState.NOT_PERFORMED;
        this.callState = -16384;
        this.firstCallbackPending = true;
        // Created before the four wrappers below, since each wrapper captures this listener at
        // construction.
        this.callbackListener = new TelephonyStateListener() {
            @Override
            public final void onDisplayInfoChanged2(TelephonyDisplayInfo telephonyDisplayInfo) {
                TelephonyStateMonitor.this.networkType = NetworkType.fromRepNumber(telephonyDisplayInfo.getNetworkType());
                TelephonyStateMonitor.this.overrideNetworkType = SubscriptionStatus.fromOverrideNetworkType(telephonyDisplayInfo.getOverrideNetworkType());
                TelephonyStateMonitor telephonyStateMonitor = TelephonyStateMonitor.this;
                // Every display-info update resets NR state to UNKNOWN and sets CONNECTED only for
                // LTE with the NR_NSA override; for example, LTE with no override stays UNKNOWN.
                telephonyStateMonitor.nrState = NrState.UNKNOWN;
                if (telephonyStateMonitor.networkType == NetworkType.LTE && telephonyStateMonitor.overrideNetworkType == SubscriptionStatus.NR_NSA) {
                    telephonyStateMonitor.nrState = NrState.CONNECTED;
                }
                // Secondary cell changes are reported only while SdkState's network class is
                // mobile, using a snapshot that includes the last stored service state.
                if (UtilityFunctions.isMobile(SdkState.networkClass)) {
                    TelephonyStateMonitor telephonyStateMonitor2 = TelephonyStateMonitor.this;
                    AutomatedCollection.onSecondaryCellChange(new TelephonyHolder(telephonyStateMonitor2.serviceState, telephonyStateMonitor2.nrState, telephonyStateMonitor2.overrideNetworkType, telephonyStateMonitor2.networkType), true, SdkState.currentState);
                }
            }

            @Override
            public final void onServiceStateChanged2(ServiceState serviceState) {
                TelephonyStateMonitor.this.serviceState = serviceState;
                ConnectionType activeConnectionType = ConnectionInformation.getActiveConnectionType(TelephonyStateMonitor.this.context);
                // After the first callback, a change in active connection type against
                // SdkState.networkClass records the current connection, except on API 33 and lower
                // when UtilityFunctions.isWifi reports the new type; an unchanged type records
                // nothing.
                if (!TelephonyStateMonitor.this.firstCallbackPending && activeConnectionType != SdkState.networkClass) {
                    if (Build.VERSION.SDK_INT <= 33 && UtilityFunctions.isWifi(activeConnectionType)) {
                        return;
                    }
                    AutomatedCollection.recordCurrentConnection();
                }
                TelephonyStateMonitor.this.firstCallbackPending = false;
            }

            @Override
            public void onCallStateChanged(int callState) {
                TelephonyStateMonitor.this.callState = callState;
            }

            @Override
            public final void onCellLocationChanged2() {
                if (!TelephonyStateMonitor.this.firstCallbackPending) {
                    // Any cell-location change after the first callback records the current
                    // connection unless Wi-Fi is the active type.
                    if (UtilityFunctions.isWifi(ConnectionInformation.getActiveConnectionType(TelephonyStateMonitor.this.context))) {
                        return;
                    }
                    AutomatedCollection.recordCurrentConnection();
                }
                TelephonyStateMonitor.this.firstCallbackPending = false;
            }
        };
        this.displayInfoCallback = new DisplayInfoCallback(this.callbackListener);
        this.serviceStateCallback = new ServiceStateCallback(this.callbackListener);
        this.cellLocationCallback = new CellLocationCallback(this.callbackListener);
        this.callStateCallback = new CallStateCallback(this.callbackListener);
    }

    @Override
    public final TelephonyHolder getState() {
        // Builds a new holder from the current fields on each call.
        return new TelephonyHolder(this.serviceState, this.nrState, this.overrideNetworkType, this.networkType);
    }

    @Override
    public final void reset() {
        this.serviceState = null;
        this.overrideNetworkType = SubscriptionStatus.UNKNOWN;
        this.networkType = NetworkType.UNKNOWN;
        this.nrState = NrState.NOT_PERFORMED;
        this.callState = -16384;
        // cachedValue belongs to the base class; firstCallbackPending and the callback
        // registrations are left as they are.
        this.cachedValue = null;
    }

    @Override
    public final void startListening() {
        try {
            TelephonyManager telephonyManager = getTelephonyManager();
            // Service-state and display-info callbacks are always registered; cell location needs
            // location permission and call state needs phone-state permission, and each
            // registration gets its own SafeExecutor.
            telephonyManager.registerTelephonyCallback(new SafeExecutor(), this.serviceStateCallback);
            if (UtilityFunctions.isLocationPermitted(this.context, true)) {
                telephonyManager.registerTelephonyCallback(new SafeExecutor(), this.cellLocationCallback);
                // The static flag records whether the cell-location callback is registered, so
                // updateCellLocationListener can sync it later.
                UtilityFunctions.cellLocationRegistered = true;
            } else {
                UtilityFunctions.cellLocationRegistered = false;
            }
            if (UtilityFunctions.hasPhoneStatePermissionCheck(this.context)) {
                telephonyManager.registerTelephonyCallback(new SafeExecutor(), this.callStateCallback);
            }
            telephonyManager.registerTelephonyCallback(new SafeExecutor(), this.displayInfoCallback);
        } catch (SecurityException e) {
            Diagnostics.logMessage(LogLevel.WARNING.high, "TUTelephonyManager",
                    MessageBuilder.start("Start Telephony Callback Listener failed due to permission: ").append(e.getMessage()).toString(), e);
        } catch (ServiceException serviceException) {
            Diagnostics.logMessage(LogLevel.WARNING.high, "TUTelephonyManager",
                    MessageBuilder.start("Start Telephony Callback Listener failed due to service: ").append(serviceException.getMessage()).toString(), serviceException);
        } catch (Exception e) {
            Diagnostics.logMessage(LogLevel.WARNING.high, "TUTelephonyManager",
                    MessageBuilder.start("Start Telephony Callback Listener failed: ").append(e.getMessage()).toString(), e);
            stopListening();

        }
    }

    @Override
    public final void stopListening() {
        try {
            TelephonyManager telephonyManager = getTelephonyManager();
            // All four callbacks are unregistered whether or not they were registered; an
            // exception from one skips the remaining calls and is logged.
            telephonyManager.unregisterTelephonyCallback(this.serviceStateCallback);
            telephonyManager.unregisterTelephonyCallback(this.cellLocationCallback);
            telephonyManager.unregisterTelephonyCallback(this.callStateCallback);
            telephonyManager.unregisterTelephonyCallback(this.displayInfoCallback);
        } catch (Exception e) {
            LogLevel logLevel = LogLevel.WARNING;
            ErrorLogger.logError(e, MessageBuilder.start("Stop Telephony Callback Listener failed: "), logLevel.high, "TUTelephonyManager", e);
        }
    }

    @Override
    public final void updateCellLocationListener() {
        boolean locationPermitted = UtilityFunctions.isLocationPermitted(this.context, true);
        // Acts only when the static flag disagrees with current location permission: a newly
        // granted permission registers the cell-location callback and a revoked one unregisters
        // it. The flag changes only after success, so a failed attempt is tried again on the next
        // call.
        if (UtilityFunctions.cellLocationRegistered != locationPermitted) {
            try {
                TelephonyManager telephonyManager = getTelephonyManager();
                if (locationPermitted) {
                    telephonyManager.registerTelephonyCallback(new SafeExecutor(), this.cellLocationCallback);
                } else {
                    telephonyManager.unregisterTelephonyCallback(this.cellLocationCallback);
                }
                UtilityFunctions.cellLocationRegistered = locationPermitted;
            } catch (Exception e) {
                LogLevel logLevel = LogLevel.WARNING;
                ErrorLogger.logError(e, MessageBuilder.start("Register cellLocation TelephonyCallback failed: "), logLevel.high, "TUTelephonyManager", e);
            }
        }
    }

    @Override
    public final int getCallState() {
        return this.callState;
    }

    /**
     * Returns whatever the last display-info callback set, or UNKNOWN before any callback and
     * after reset.
     */
    @Override
    public final NetworkType getNetworkType() {
        return this.networkType;
    }

    @Override
    public final SubscriptionStatus getOverrideNetworkType() {
        return this.overrideNetworkType;
    }

    @Override
    public final NrState getNrState() {
        return this.nrState;
    }

    @Override
    public final ServiceState getServiceState() {
        return this.serviceState;
    }
}
