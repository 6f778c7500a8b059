package app.telemetry;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public final class NetworkTypeResolver {
    public ConnectivityInfo capabilities;
    public DeviceInfo versionProvider;

    public final NetworkStateSource telephonyInfo;
    public final ConnectivityManager connectivityManager;

    public NetworkTypeResolver(Context context, NetworkStateSource
            telInfo, ConnectivityInfo deviceConfig, DeviceInfo info) {
        capabilities = deviceConfig;
        versionProvider = info;
        Object systemService = context.getSystemService(Context.CONNECTIVITY_SERVICE);
        connectivityManager = (ConnectivityManager) systemService;
        telephonyInfo = telInfo;
    }

    /**
     * Returns a TelephonyManager network type code. 0 means no mobile network was found. -1 is
     * returned only when no manager is given and the first branch does not apply.
     */
    @SuppressLint({"MissingPermission", "NewApi"})
    public final int getNetworkType(TelephonyManager manager) {
        int allowedTransport = 0;

        boolean dataActive = telephonyInfo.isDataActive();
        // An ongoing call also counts as activity, which routes it to the manager-based branches.
        if (!dataActive) dataActive = telephonyInfo.isVoiceActive();

        if (capabilities.hasBasicTelephony()
                && versionProvider.getSdkInt() >= 29
                && !dataActive) {
            // Without active data or voice, look up the subtype of a mobile network directly
            if (telephonyInfo.hasActiveSubscription()
                    && capabilities.hasCarrierAccess()) {
                // Returns the subtype of the first mobile network found; the scan follows
                // getAllNetworks order.
                Network[] networks = connectivityManager.getAllNetworks();
                for (Network suspect : networks) {
                    NetworkInfo networkInfo = connectivityManager.getNetworkInfo(suspect);
                    if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        return networkInfo.getSubtype();
                    }
                }
                // 0 is returned both when no network is mobile and when there is no subscription
                // or carrier access.
                return allowedTransport;
            } else return allowedTransport;
        } else if (capabilities.hasDataTelephony() && dataActive && manager != null) {
            return manager.getDataNetworkType();
        } else if (manager != null) {
            // Fallback when data telephony or data activity is missing.
            allowedTransport = manager.getNetworkType();
            return allowedTransport;
        } else {
            int defaultNetworkType = -1;
            return defaultNetworkType;
        }
    }
}
