package app.telemetry;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;

import com.cyleren.sdk.framework.AutomatedCollection;

/**
 * Process-wide singleton. From API 34 (SDK_INT > 33) it listens for cellular internet networks and
 * stores connection info on changes while the app is in the background.
 */
public final class CellNetworkMonitor {
    public static CellNetworkMonitor instance;
    public ConnectivityManager connectivityManager = null;
    public ConnectivityManager.NetworkCallback networkCallback = null;
    public boolean registered = false;

    /**
     * Creates the instance on the first call even with a null context, but then registers nothing.
     * The callback, manager and registration are each set up once, so repeated calls never
     * register twice. Exceptions are logged and the instance is still returned.
     */
    public static CellNetworkMonitor getInstance(Context context) {
        if (instance == null) {
            instance = new CellNetworkMonitor();
        }

        if (context == null) {
            Diagnostics.logMessage(LogLevel.WARNING.high, "TUCellIConnectivityManagerCompat34", "null Context passed to getInstance", null);
            return instance;
        } else {
            try {
                if (Build.VERSION.SDK_INT > 33) {
                    if (instance.networkCallback == null) {
                        instance.networkCallback =
                                new ConnectivityManager.NetworkCallback(ConnectivityManager.NetworkCallback.FLAG_INCLUDE_LOCATION_INFO) {
                                    @Override
                                    public final void onAvailable(Network network) {
                                        super.onAvailable(network);
                                        CellNetworkMonitor.handleNetworkEvent();
                                    }

                                    @Override
                                    public final void onLost(Network network) {
                                        super.onLost(network);
                                        CellNetworkMonitor.handleNetworkEvent();
                                    }

                                    @Override
                                    public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
                                        if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                                            CellNetworkMonitor.handleNetworkEvent();
                                        }
                                    }
                                };
                    }

                    if (instance.connectivityManager == null) {
                        instance.connectivityManager = context.getSystemService(ConnectivityManager.class);
                    }

                    if (!instance.registered) {
                        NetworkRequest request = new NetworkRequest.Builder()
                                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                                .build();
                        // registered flips only after this call returns, so a throw leaves it
                        // false and the next getInstance retries.
                        instance.connectivityManager.registerNetworkCallback(request, instance.networkCallback);
                        instance.registered = true;
                    }
                }
            } catch (Exception exception) {
                ErrorLogger.logError(exception, MessageBuilder.start("Exception in TUCellInfoManager.getInstance() "), LogLevel.WARNING.high, "TUCellIConnectivityManagerCompat34", exception);
            }
            return instance;
        }
    }

    public static void handleNetworkEvent() {
        // Ignored below API 34 and while the app is in the foreground.
        if (Build.VERSION.SDK_INT > 33 && ProcessStateHelper.isInBackground()) {
            Diagnostics.logMessage(LogLevel.INFO.low, "TUCellIConnectivityManagerCompat34", "NETWORK CALLBACK RECEIVED - HANDLE CONNECTION", null);
            AutomatedCollection.recordCurrentConnection();
        }
    }

    /**
     * Unregisters and clears every field, so the next getInstance builds a new instance and
     * registers again.
     */
    @SuppressLint("NewApi")
    static public void release() {
        if (instance == null) return;

        if (instance.connectivityManager != null) instance.connectivityManager.unregisterNetworkCallback(instance.networkCallback);

        instance.connectivityManager = null;
        instance.networkCallback = null;
        instance.registered = false;
        instance = null;
    }
}
