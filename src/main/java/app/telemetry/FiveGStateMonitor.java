/*
 * Acts as a scan source triggered by network capability changes. While a result listener is set it
 * stays registered as the provider's capabilities listener, and each change calls notifyTriggered.
 * It also works out from the telephony wrapper's data network type which generation is active and
 * whether 5G is present.
 */
package app.telemetry;

import android.net.Network;
import android.net.NetworkCapabilities;

import java.util.List;

public final class FiveGStateMonitor extends ScanSourceBase implements ConnectivityProvider.CapabilitiesListener {
    public ListenerHolder.ResultListener state;
    public final TelephonyManagerWrapper telephony;
    public final ConnectivityProvider listenerRegistry;
    /**
     * Public and mutable, so the reported trigger can be replaced after construction.
     */
    public ScanTrigger triggerType = ScanTrigger.NETWORK_GENERATION_TRIGGER;
    /**
     * Fixed list of thirteen 5G, 4G, 3G and 2G transitions that this source reports through
     * getScanTypes.
     */
    public final List<ScanType> monitoredTypes = kotlin.collections.CollectionsKt.listOf(new ScanType[]{ScanType.FIVE_G_CONNECTED, ScanType.FIVE_G_AVAILABLE, ScanType.FIVE_G_DISCONNECTED, ScanType.FIVE_G_MMWAVE_DISABLED, ScanType.FIVE_G_MMWAVE_ENABLED, ScanType.FIVE_G_STANDALONE_CONNECTED, ScanType.FIVE_G_STANDALONE_DISCONNECTED, ScanType.FOUR_G_CONNECTED, ScanType.FOUR_G_DISCONNECTED, ScanType.THREE_G_CONNECTED, ScanType.THREE_G_DISCONNECTED, ScanType.TWO_G_CONNECTED, ScanType.TWO_G_DISCONNECTED});

    public FiveGStateMonitor(TelephonyManagerWrapper telephony2, ConnectivityProvider listenerRegistry) {
        this.telephony = telephony2;
        this.listenerRegistry = listenerRegistry;
    }

    @Override
    public final void setListener(ListenerHolder.ResultListener listener) {
        // The listener is stored before registration, and null removes this monitor from the
        // provider.
        this.state = listener;
        if (listener == null) {
            this.listenerRegistry.removeCapabilitiesListener(this);
        } else {
            this.listenerRegistry.setCapabilitiesListener(this);
        }
    }

    @Override
    public final ListenerHolder.ResultListener getListener() {
        return this.state;
    }

    @Override
    public final ScanTrigger getScanTrigger() {
        return this.triggerType;
    }

    @Override
    public final List<ScanType> getScanTypes() {
        return this.monitoredTypes;
    }

    @Override
    public final void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
        // Neither the network nor its capabilities are inspected, so any change counts as a
        // trigger.
        notifyTriggered();
    }

    public final NetworkTypes.Generation getCurrentGeneration() {
        TelephonyManagerWrapper telephonyManagerWrapper = this.telephony;
        // Maps the current data network type through the wrapper's generation mapper.
        return telephonyManagerWrapper.generationMapper.fromNetworkType(telephonyManagerWrapper.getDataNetworkType());
    }

    public final boolean isFiveGAvailable() {
        TelephonyManagerWrapper telephonyManagerWrapper = this.telephony;
        // True only when both conditions hold, so on older Android versions an NR reading still
        // gives false.
        int z2 = telephonyManagerWrapper.getDataNetworkType();
        // 20 is the NR (5G) network type code.
        return z2 == 20 && telephonyManagerWrapper.connectivityInfo.isAndroidQOrAbove();
    }
}
