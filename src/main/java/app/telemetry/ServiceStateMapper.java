package app.telemetry;

import android.telephony.ServiceState;

/**
 * Reads the data and voice network types from a ServiceState; null where they cannot be read.
 */
public interface ServiceStateMapper {
    Integer mapDataNetworkType(ServiceState serviceState);

    Integer mapVoiceNetworkType(ServiceState serviceState);
}
