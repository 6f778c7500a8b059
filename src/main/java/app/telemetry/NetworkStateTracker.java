/*
 * Stores the last telephony display info and service state it received and turns each new value
 * into listener callbacks. The first non-null value after an empty state produces a "detected"
 * callback, and a later different value produces a "changed" callback. Display info and service
 * state are tracked independently in two fields, and both report to the single listener field.
 * Nothing is notified while that field is null, but the stored values still update.
 */
package app.telemetry;

import android.telephony.TelephonyDisplayInfo;

import java.util.Objects;

public abstract class NetworkStateTracker
        implements StateMonitorBase.DisplayInfoListener, StateMonitorBase.ServiceStateListener {

  public NetworkStateTracker(PhoneStateController monitor, HandlerMainThreadExecutor handler) {
    this.monitor = monitor;
    this.handler = handler;
  }

  /**
   * Does nothing without a monitor. Otherwise it unregisters the callbacks and then removes itself
   * from the monitor's listener list under that list's lock.
   */
  public final void unregister() {
    if (monitor != null) {
      monitor.unregisterCallbacks(this);
      synchronized (monitor.listeners) {
        monitor.listeners.remove(this);
      }
    }
  }

  public final void updateDisplayInfo(TelephonyDisplayInfo displayInfo) {
    // Trace: A stored from null gives onDisplayInfoDetected(A) and no change, since A equals
    // itself. Then B gives onDisplayInfoChanged(B). Then null gives onDisplayInfoChanged(null) and
    // clears the field, so a later C is "detected" again.
    if (displayInfo == null && this.displayInfo == null) {
      return;
    }
    if (this.displayInfo == null) {
      this.displayInfo = displayInfo;
      if (listener != null) {
        Objects.toString(displayInfo);
        listener.onDisplayInfoDetected(displayInfo);
      }
    }
    // After the first assignment above this comparison is true-equal, so one call never fires both
    // callbacks.
    if (!this.displayInfo.equals(displayInfo)) {
      this.displayInfo = displayInfo;
      if (listener != null) {
        Objects.toString(displayInfo);
        listener.onDisplayInfoChanged(displayInfo);
      }
    }
  }

  /**
   * As on the display info path, a null argument while nothing is stored is ignored.
   */
  public final void updateNetworkType(InternalServiceState networkType) {
    if (networkType == null && this.networkType == null) {
      return;
    }
    if (this.networkType == null) {
      this.networkType = networkType;
      if (listener != null) {
        Objects.toString(networkType);
        listener.onServiceStateDetected(networkType);
      }
    }
    // A null argument with a stored value reaches this branch, reports the change with null and
    // clears the field.
    if (!this.networkType.equals(networkType)) {
      this.networkType = networkType;
      if (listener != null) {
        Objects.toString(networkType);
        listener.onServiceStateChanged(networkType);
      }
    }
  }

  public final HandlerMainThreadExecutor handler;

  public final PhoneStateController monitor;

  public TelephonyDisplayInfo displayInfo;

  public InternalServiceState networkType;

  public TelephonyCallback2 listener;
}
