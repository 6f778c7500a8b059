package app.telemetry;

import android.annotation.SuppressLint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * What SamplePoller watches: the sampler it reads every 300 ms and the listener it tells of changes.
 */
public final class PollingSession {
    public final Sampler sampler;
    public volatile SampleListener listener;

    public PollingSession(Sampler sampler, SampleListener listener) {
        this.sampler = sampler;
        this.listener = listener;
    }

    public interface Sampler {
        IntPair sample();
    }

    public static boolean hasChanged(PollingSession session, IntPair last, IntPair current) {
        return last.first != current.first || last.second != current.second;
    }

    /**
     * Samples the active network's type (-1 when none) and the mobile network type as
     * NetworkTypeResolver gives it.
     */
    public static final class NetworkSampler implements Sampler {
        public final NetworkTypeResolver resolver;
        public final TelephonyManager telephonyManager;

        public NetworkSampler(NetworkTypeResolver resolver, TelephonyManager telephonyManager) {
            this.resolver = resolver;
            this.telephonyManager = telephonyManager;
        }

        @SuppressLint("MissingPermission")
        @Override
        public IntPair sample() {
            ConnectivityManager connectivityManager = resolver.connectivityManager;
            NetworkInfo active = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
            return new IntPair(active == null ? -1 : active.getType(), resolver.getNetworkType(telephonyManager));
        }
    }
}
