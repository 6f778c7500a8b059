package app.telemetry;

import android.content.Context;

/**
 * NR state reported by a device-specific source on API 28, where the ServiceState does not carry
 * it. get returns the source registered with register, or null when there is none.
 */
public abstract class NrStateProvider {
    private static volatile NrStateProvider provider;

    public static NrStateProvider get(Context context) {
        return provider;
    }

    public static void register(NrStateProvider source) {
        provider = source;
    }

    public abstract NrState getNrState();

    /**
     * The lowest and highest cell bandwidths, in that order.
     */
    public abstract int[] getBandwidths();

    public abstract EndcState getEndcState();
}
