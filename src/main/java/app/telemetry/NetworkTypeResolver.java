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

        boolean dataActive = telephonyInfo.hasReadPhoneStatePermission();
        // READ_BASIC_PHONE_STATE (API 33) also lets the manager be asked.
        if (!dataActive) dataActive = telephonyInfo.hasReadBasicPhoneStatePermission();

        if (capabilities.isAndroidQOrAbove()
                && versionProvider.getSdkLevel() >= 29
                && !dataActive) {
            // An app targeting Q+ without phone-state permission cannot ask the manager: look up the
            // subtype of a mobile network directly
            if (telephonyInfo.hasNetworkStatePermission()
                    && capabilities.hasLollipopApis()) {
                // Returns the subtype of the first mobile network found; the scan follows
                // getAllNetworks order.
                Network[] networks = connectivityManager.getAllNetworks();
                for (Network suspect : networks) {
                    NetworkInfo networkInfo = connectivityManager.getNetworkInfo(suspect);
                    if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        return networkInfo.getSubtype();
                    }
                }
                // 0 is returned both when no network is mobile and when network-state permission
                // or the API is missing.
                return allowedTransport;
            } else return allowedTransport;
        } else if (capabilities.isApi24OrAbove() && dataActive && manager != null) {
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
