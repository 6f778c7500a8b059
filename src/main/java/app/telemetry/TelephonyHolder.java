/*
 * Bundles a ServiceState, an NrState, a SubscriptionStatus and a NetworkType fixed at
 * construction; only the first two have getters, and the others are read through their public
 * final fields.
 */
package app.telemetry;

import android.telephony.ServiceState;

public final class TelephonyHolder {
    public final ServiceState serviceState;
    public final NrState signal;
    public final SubscriptionStatus cell;
    public final NetworkType location;

    public TelephonyHolder(ServiceState serviceState, NrState signal, SubscriptionStatus cell, NetworkType location) {
        this.serviceState = serviceState;
        this.signal = signal;
        this.cell = cell;
        this.location = location;
    }

    public final ServiceState getServiceState() {
        return this.serviceState;
    }

    public final NrState getSignal() {
        return this.signal;
    }
}
