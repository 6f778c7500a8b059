/*
 * Turns telephony callbacks into labelled events for a shared reporter. Service-state callbacks
 * copy five fields of InternalServiceState into attributes, and display-info callbacks copy the
 * network type and override network type. The detected and changed variants differ only in the
 * label passed on. Every event is stamped by getEventTime, which each subclass supplies.
 */
package app.telemetry;

import android.annotation.SuppressLint;
import android.telephony.TelephonyDisplayInfo;

import java.util.Objects;

public abstract class TelephonyStateListener implements TelephonyCallback2{
    /**
     * Public and non-final, so other code may replace the reporter after construction.
     */
    public NetworkStateSource3 reporter;

    public TelephonyStateListener(final NetworkStateSource3 reporter) {
        this.reporter = reporter;
    }

    @Override
    public final void onServiceStateChanged(final InternalServiceState event) {
        event.toString();
        this.reportServiceState("SERVICE_STATE_CHANGED", event);
    }

    @Override
    public final void onServiceStateDetected(final InternalServiceState event) {
        event.toString();
        this.reportServiceState("SERVICE_STATE_DETECTED", event);
    }

    @Override
    public final void onDisplayInfoDetected(final TelephonyDisplayInfo event) {
        Objects.toString(event);
        this.reportDisplayInfo("DISPLAY_INFO_DETECTED", event);
    }

    @Override
    public void onDisplayInfoChanged(final TelephonyDisplayInfo event) {
        Objects.toString(event);
        this.reportDisplayInfo("DISPLAY_INFO_CHANGED", event);
    }

    /**
     * NewApi is suppressed because TelephonyDisplayInfo needs Android API 30, so this path must
     * only be reached on such devices.
     */
    @SuppressLint({"NewApi"})
    public final void reportDisplayInfo(final String message, final TelephonyDisplayInfo displayInfo) {
        this.reporter.report(message, new TraceEvent.Attribute[]{new TraceEvent.Attribute("NETWORK_TYPE", displayInfo.getNetworkType()), new TraceEvent.Attribute("OVERRIDE_NETWORK_TYPE", displayInfo.getOverrideNetworkType())}, this.getEventTime());
    }

    public final void reportServiceState(final String message, final InternalServiceState serviceState) {
        this.reporter.report(message, new TraceEvent.Attribute[]{new TraceEvent.Attribute("STATE", serviceState.state), new TraceEvent.Attribute("NR_STATUS", serviceState.nrStatus), new TraceEvent.Attribute("NR_BEARER", serviceState.nrBearer), new TraceEvent.Attribute("NR_STATE", serviceState.nrState), new TraceEvent.Attribute("NR_FREQUENCY_RANGE", serviceState.nrFrequencyRange)}, this.getEventTime());
    }

    /**
     * Called once per report to timestamp each event.
     */
    public abstract long getEventTime();
}
