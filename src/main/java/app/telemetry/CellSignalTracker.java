package app.telemetry;

import android.annotation.SuppressLint;
import android.telephony.AccessNetworkConstants;
import android.telephony.NetworkRegistrationInfo;
import android.telephony.ServiceState;

/**
 * Follows the NR fields of a service state: the NR state of the mobile data registration (read
 * from its parcel by the ParcelReader of the device's release, from API 30), and the NR frequency
 * range and EN-DC availability as TelephonySnapshot reads them. A failed read goes to the error
 * sink and leaves that field null.
 */
public final class CellSignalTracker implements ProbeTask {
    public final ParcelReader parcelReader;
    public final ConnectivityInfo connectivityInfo;
    public final ErrorSink errorSink;
    public Integer nrState;
    public Integer nrFrequencyRange;
    public Integer nrAvailability;

    public CellSignalTracker(ParcelReader parcelReader, ConnectivityInfo connectivityInfo, ErrorSink errorSink) {
        this.parcelReader = parcelReader;
        this.connectivityInfo = connectivityInfo;
        this.errorSink = errorSink;
    }

    /** Reads the NR fields of the state; with readNr off (a setting) they are all null. */
    public synchronized void update(ServiceState state, boolean readNr) {
        nrState = null;
        nrFrequencyRange = null;
        nrAvailability = null;
        if (!readNr || state == null) {
            return;
        }
        try {
            nrState = readNrState(state);
            if (TelephonySnapshot.cachedMethods == null) {
                TelephonySnapshot.cachedMethods = ServiceState.class.getDeclaredMethods();
            }
            TelephonySnapshot reader = new TelephonySnapshot();
            nrFrequencyRange = reader.getNrFrequency(state).getValue();
            nrAvailability = reader.getEndcAvailability(state).getValue();
        } catch (Exception e) {
            errorSink.onError(e);
        }
    }

    @SuppressLint("NewApi")
    private Integer readNrState(ServiceState state) {
        if (parcelReader == null || !connectivityInfo.isApi30OrAbove()) {
            return null;
        }
        for (NetworkRegistrationInfo info : state.getNetworkRegistrationInfoList()) {
            if (info.getDomain() == NetworkRegistrationInfo.DOMAIN_PS
                    && info.getTransportType() == AccessNetworkConstants.TRANSPORT_TYPE_WWAN) {
                return parcelReader.readNrState(info);
            }
        }
        return null;
    }
}
