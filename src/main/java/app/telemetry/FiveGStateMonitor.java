package app.telemetry;

import android.net.Network;
import android.net.NetworkCapabilities;

import java.util.List;

/**
 * Fires a trigger whenever network capabilities change, for the generation changes listed in the
 * monitored types.
 */
public final class FiveGStateMonitor extends TriggerBase implements ConnectivityProvider.CapabilitiesListener {
    public TriggerHub.StateListener state;
    public final TelephonyManagerWrapper telephony;
    public final ConnectivityProvider listenerRegistry;
    public EventTriggers.TriggerType triggerType = EventTriggers.TriggerType.NETWORK_GENERATION_TRIGGER;
    /**
     * The list of cell kinds this trigger reports, from 5G through to 2G connect and disconnect.
     */
    public final List<EventTriggers.CellKind> monitoredTypes = kotlin.collections.o_2.m(new EventTriggers.CellKind[]{EventTriggers.CellKind.FIVE_G_CONNECTED, EventTriggers.CellKind.FIVE_G_AVAILABLE, EventTriggers.CellKind.FIVE_G_DISCONNECTED, EventTriggers.CellKind.FIVE_G_MMWAVE_DISABLED, EventTriggers.CellKind.FIVE_G_MMWAVE_ENABLED, EventTriggers.CellKind.FIVE_G_STANDALONE_CONNECTED, EventTriggers.CellKind.FIVE_G_STANDALONE_DISCONNECTED, EventTriggers.CellKind.FOUR_G_CONNECTED, EventTriggers.CellKind.FOUR_G_DISCONNECTED, EventTriggers.CellKind.THREE_G_CONNECTED, EventTriggers.CellKind.THREE_G_DISCONNECTED, EventTriggers.CellKind.TWO_G_CONNECTED, EventTriggers.CellKind.TWO_G_DISCONNECTED});

    public FiveGStateMonitor(TelephonyManagerWrapper telephony2, ConnectivityProvider listenerRegistry) {
        this.telephony = telephony2;
        this.listenerRegistry = listenerRegistry;
    }

    @Override
    public final void setStateListener(TriggerHub.StateListener listener) {
        this.state = listener;
        if (listener == null) {
            this.listenerRegistry.removeCapabilitiesListener(this);
        } else {
            this.listenerRegistry.addCapabilitiesListener(this);
        }
    }

    @Override
    public final TriggerHub.StateListener getState() {
        return this.state;
    }

    @Override
    public final EventTriggers.TriggerType getTriggerType() {
        return this.triggerType;
    }

    @Override
    public final List<EventTriggers.CellKind> getMonitoredTypes() {
        return this.monitoredTypes;
    }

    @Override
    public final void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
        trigger();
    }

    /**
     * Maps the current data network type to a generation.
     */
    public final NetworkGenerations.Generation getCurrentGeneration() {
        TelephonyManagerWrapper telephonyManagerWrapper = this.telephony;
        return telephonyManagerWrapper.generationMapper.fromNetworkType(telephonyManagerWrapper.getDataNetworkType());
    }

    /**
     * True only on the NR data type with Android Q or above; older releases always give false.
     */
    public final boolean isFiveGAvailable() {
        TelephonyManagerWrapper telephonyManagerWrapper = this.telephony;
        int z2 = telephonyManagerWrapper.getDataNetworkType();
        // 20 is the NR (5G) network type code.
        return z2 == 20 && telephonyManagerWrapper.connectivityInfo.isAndroidQOrAbove();
    }
}
