package app.location;

import android.net.NetworkCapabilities;

public abstract class NetworkCapabilitiesMapper {
    /**
     * Wi-Fi transport, cellular transport and VPN transport, in that order.
     */
    public static final TripleFlags map(NetworkCapabilities capabilities) {
        return new TripleFlags(
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI),
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR),
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN));
    }
}
