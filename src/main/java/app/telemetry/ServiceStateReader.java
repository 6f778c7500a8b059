/*
 * Turns an Android ServiceState into an InternalServiceState. The tracker made by the ProbeFactory
 * is updated with the state and a settings snapshot value, then its NR fields are copied out next
 * to the raw service state.
 */
package app.telemetry;

import android.telephony.ServiceState;

public final class ServiceStateReader {
    public final SettingsStore settings;
    public final CellSignalTracker signalTracker;

    public ServiceStateReader(SettingsStore settings, ProbeFactory probeFactory) {
        this.settings = settings;
        this.signalTracker = (CellSignalTracker) probeFactory.createTask();
    }

    public final InternalServiceState readState(ServiceState state) {
        // update must run first, because the NR fields below are read from the tracker afterwards.
        this.signalTracker.update(state, this.settings.getSnapshot().data.value);
        CellSignalTracker signalTracker = this.signalTracker;
        int serviceState = state.getState();
        Integer nrState = signalTracker != null ? signalTracker.nrState : null;
        Integer nrFrequencyRange = signalTracker != null ? signalTracker.nrFrequencyRange : null;
        Integer nrAvailability = signalTracker != null ? signalTracker.nrAvailability : null;
        return new InternalServiceState(serviceState, null, nrState, nrFrequencyRange, nrAvailability);
    }
}
