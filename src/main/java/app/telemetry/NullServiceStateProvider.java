/*
 * Implements ServiceStateMapper by returning null for both the data and the voice network type,
 * whatever service state is passed, including null.
 */
package app.telemetry;

import android.telephony.ServiceState;

public final class NullServiceStateProvider implements ServiceStateMapper {
    @Override
    public final Integer mapDataNetworkType(ServiceState serviceState) {
        return null;
    }

    @Override
    public final Integer mapVoiceNetworkType(ServiceState serviceState) {
        return null;
    }
}
