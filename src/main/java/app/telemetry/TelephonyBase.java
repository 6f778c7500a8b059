package app.telemetry;

import android.content.Context;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.cyleren.sdk.framework.SdkState;

/**
 * The SDK's telephony source. This base keeps the TelephonyManager and the last signal strength
 * read; TelephonyStateMonitor adds the callback-based state on API 31 and above. Without callbacks
 * the state stays at its NOT_PERFORMED values.
 */
public abstract class TelephonyBase {
    public final Context context;
    /**
     * The last signal strength read and the collection time it was read for.
     */
    public SignalStrength cachedValue;
    public long cachedTime = -1;
    public boolean restricted;

    public TelephonyBase() {
        this.context = SdkState.appContext;
    }

    public abstract SignalStrength readSignalStrength(long time);

    public TelephonyManager getTelephonyManager() throws ServiceException {
        TelephonyManager tm = context == null ? null : (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            throw new ServiceException("TelephonyManager not available");
        }
        return tm;
    }

    /**
     * One read per collection time: a second call for the same time returns the first reading.
     */
    public SignalStrength getSignalStrength(long time) {
        if (cachedValue == null || cachedTime != time) {
            cachedValue = readSignalStrength(time);
            cachedTime = time;
        }
        return cachedValue;
    }

    /**
     * True when the SIM restriction differs from the one the listeners were started with; the new
     * one is kept.
     */
    public boolean needsRestart(boolean restricted) {
        boolean changed = this.restricted != restricted;
        this.restricted = restricted;
        return changed;
    }

    public TelephonyHolder getState() {
        return new TelephonyHolder(getServiceState(), getNrState(), getOverrideNetworkType(), getNetworkType());
    }

    public void reset() {
        cachedValue = null;
    }

    public void startListening() {
    }

    public void stopListening() {
    }

    public void updateCellLocationListener() {
    }

    public int getCallState() {
        return -16384;
    }

    public NetworkType getNetworkType() {
        return NetworkType.UNKNOWN;
    }

    public SubscriptionStatus getOverrideNetworkType() {
        return SubscriptionStatus.NOT_PERFORMED;
    }

    public NrState getNrState() {
        return NrState.NOT_PERFORMED;
    }

    public ServiceState getServiceState() {
        return null;
    }
}
