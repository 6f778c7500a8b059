/*
 * Answers connectivity questions for telemetry by querying ConnectivityManager and WifiManager on
 * each call, with ConnectivityInfo gating newer platform calls and NetworkStateSource gating those
 * that need network-state permission. Listener attach and detach calls pass straight to
 * CellularListener. Transport checks go through getTransportState, which uses network capabilities
 * when available and legacy NetworkInfo otherwise. DNS servers are gathered from the networks
 * matching the active link type, then filtered and formatted by the injected formatters.
 */
package app.telemetry;

import android.annotation.SuppressLint;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;


import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

public final class NetworkStateMonitor implements ConnectivityProvider {

    public final AddressFormatter addressFormatter;
    public final ConnectivityManager connectivityManager;
    public final WifiManager wifiManager;
    public final IpFormatter ipv6Formatter;
    public final NetworkStateSource operatorInfo;

    public final CellularListener networkListeners;
    public final SimInfo2 simInfo;
    public final ConnectivityInfo settings;

    public NetworkStateMonitor(
            ConnectivityInfo connectivityInfo,
            WifiManager wifiManager,
            ConnectivityManager connectivityManager,
            CellularListener listenerWrapper,
            NetworkStateSource networkStateSource,
            AddressFormatter addressFormatter,
            IpFormatter addressFormatter2,
            SimInfo2 simInfo2
    ) {
        this.settings = connectivityInfo;
        this.wifiManager = wifiManager;
        this.connectivityManager = connectivityManager;
        this.networkListeners = listenerWrapper;
        this.operatorInfo = networkStateSource;
        this.addressFormatter = addressFormatter;
        this.ipv6Formatter = addressFormatter2;
        this.simInfo = simInfo2;
    }

    /**
     * Maps legacy ConnectivityManager type codes to log labels: -1 None, 0 Mobile, 1 WIFI, and
     * anything else or null Unknown; for example 1 gives "WIFI (1)" and null gives "Unknown type
     * (null)".
     */
    public final String describeType(Integer num) {
        return (num == null || num.intValue() != -1) ? (num == null || num.intValue() != 0) ? (num == null || num.intValue() != 1) ? "Unknown type (" + num + ")" : "WIFI (" + num + ")" : "Mobile (" + num + ")" : "None (" + num + ")";
    }

    @Override
    @SuppressLint("InlinedApi")
    public final ConnectionState getCellularState() {
        // 0 is both TRANSPORT_CELLULAR and TYPE_MOBILE, so the same value serves both branches of
        // getTransportState.
        return getTransportState(0, 0);
    }

    @Override
    public final Boolean getValidated() {
        NetworkInfo networkInfo = this.connectivityManager.getActiveNetworkInfo();
        // Null when there is no active network; otherwise whether the active network is connected.
        return networkInfo != null ? Boolean.valueOf(networkInfo.isConnected()) : null;
    }

    @Override
    @SuppressLint("NewApi")
    public final Integer getSignalStrength() {
        // Returns ConnectivityManager's restrict-background (data saver) status code, or null when
        // the data saver API check fails.
        return this.settings.hasDataSaverApi() ? Integer.valueOf(this.connectivityManager.getRestrictBackgroundStatus()) : null;
    }

    @Override
    @SuppressLint("NewApi")
    public final int getTransport() {
        if (this.settings.hasLollipopApis()) {
            // Returns the subtype of the first network whose legacy type is 0 (mobile), or 0 when
            // none exists or the Lollipop check fails, so that 0 cannot be told apart from a
            // mobile network reporting subtype 0.
            for (Network network : this.connectivityManager.getAllNetworks()) {
                NetworkInfo networkInfo = this.connectivityManager.getNetworkInfo(network);
                if (networkInfo != null && networkInfo.getType() == 0) {
                    return networkInfo.getSubtype();
                }
            }
        }
        return 0;
    }

    @Override
    public final boolean isConnected() {
        // UNKNOWN counts as not connected for both transports.
        return getCellularState() == ConnectionState.CONNECTED || getWifiState() == ConnectionState.CONNECTED;
    }

    @Override
    public final void removeAvailableListener(NetworkAvailableListener networkAvailableListener) {
        this.networkListeners.onDetach(networkAvailableListener);
    }

    @Override
    public final void removeCapabilitiesListener(ConnectivityProvider.CapabilitiesListener capabilitiesListener) {
        this.networkListeners.onCapabilitiesDetach(capabilitiesListener);
    }

    @Override
    public final int getLinkType() {
        NetworkInfo networkInfo = this.connectivityManager.getActiveNetworkInfo();
        // -1 is returned when there is no active network, matching describeType's None label.
        int type = networkInfo != null ? networkInfo.getType() : -1;
        MessageBuilder.start("Network type: ").append(describeType(Integer.valueOf(type)));
        return type;
    }

    @Override
    public final String getInterfaceName() {
        return this.simInfo.getInterfaceName();
    }

    @Override
    @SuppressLint("InlinedApi")
    public final ConnectionState getWifiState() {
        return getTransportState(1, 1);
    }

    @Override
    public final Boolean getMetered() {
        // Null when network-state permission is missing, since isActiveNetworkMetered needs it.
        return this.operatorInfo.hasNetworkStatePermission()
                ? Boolean.valueOf(this.connectivityManager.isActiveNetworkMetered()) : null;
    }

    @Override
    public final boolean isRoaming() {
        // Reports only whether the Wi-Fi radio is enabled and does not check any connection.
        return this.wifiManager.isWifiEnabled();
    }

    @Override
    public final void setAvailableListener(NetworkAvailableListener networkAvailableListener) {
        this.networkListeners.onAttach(networkAvailableListener);
    }

    @Override
    public final void setCapabilitiesListener(ConnectivityProvider.CapabilitiesListener capabilitiesListener) {
        this.networkListeners.onCapabilitiesAttach(capabilitiesListener);
    }

    @Override
    public final List<String> getDnsServers() {

        if (this.settings.hasLollipopApis() && this.settings.hasLollipopApis() && this.operatorInfo.hasNetworkStatePermission()) {
            ArrayList<InetAddress> arrayList = new ArrayList();
            for (Network network : this.connectivityManager.getAllNetworks()) {
                NetworkCapabilities networkCapabilities =
                        this.connectivityManager.getNetworkCapabilities(network);
                if (networkCapabilities != null) {
                    // The switch uses the active network's legacy type, which is the same for
                    // every network in the loop: types 0 and 2 to 5 collect servers from networks
                    // with cellular transport, types 1 and 6 from networks with Wi-Fi transport,
                    // and -1 or any other type collects none. Capability 12 is
                    // NET_CAPABILITY_INTERNET.
                    switch (getLinkType()) {
                        case 0:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                            if (networkCapabilities.hasTransport(0)
                                && networkCapabilities.hasCapability(12)) {
                                LinkProperties linkProperties =
                                        this.connectivityManager.getLinkProperties(network);
                                if (linkProperties != null) {
                                    arrayList.addAll(linkProperties.getDnsServers());
                                }
                            }

                            break;
                        case 1:
                        case 6:
                            if (networkCapabilities.hasTransport(1)
                                    && networkCapabilities.hasCapability(12)) {
                                LinkProperties linkProperties2 =
                                        this.connectivityManager.getLinkProperties(network);
                                if (linkProperties2 != null) {
                                    arrayList.addAll(linkProperties2.getDnsServers());
                                }
                            }

                            break;
                        default:

                    }
                }
            }
            ArrayList arrayList2 = new ArrayList();
            for (InetAddress inetAddress : arrayList) {
                String hostName;
                // Site-local and link-local resolvers, such as a home router's private address,
                // are dropped; IPv4 and IPv6 addresses each go through their own formatter, and a
                // null from a formatter also drops the entry. Duplicates from several networks are
                // kept.
                if (inetAddress.isSiteLocalAddress() || inetAddress.isLinkLocalAddress()) {
                    hostName = null;
                } else if (inetAddress instanceof Inet4Address) {
                    hostName = this.addressFormatter.format(
                            ((Inet4Address) inetAddress).getHostAddress());
                } else if (inetAddress instanceof Inet6Address) {
                    hostName = this.ipv6Formatter.format(
                            ((Inet6Address) inetAddress).getHostAddress());
                } else {
                    hostName = inetAddress.getHostAddress();
                }
                if (hostName != null) {
                    arrayList2.add(hostName);
                }
            }
            
            // An empty result is returned as null, as are failed API or permission checks, so
            // callers never see an empty list.
            if (!arrayList2.isEmpty()) {
                return arrayList2;
            }
        }
        return null;
    }

    @SuppressLint("NewApi")
    public final ConnectionState getTransportState(int transportType, int networkType) {
        // When getActiveNetwork exists the check tests transportType against the active network's
        // capabilities, and null capabilities give UNKNOWN. Otherwise networkType is compared with
        // the legacy type and the network must also be connected; for example an active, connected
        // Wi-Fi network checked with (0, 0) gives DISCONNECTED.
        if (this.settings.hasActiveNetworkApi()) {
            Network activeNetwork = this.connectivityManager.getActiveNetwork();
            NetworkCapabilities networkCapabilities =
                    this.connectivityManager.getNetworkCapabilities(activeNetwork);
            if (networkCapabilities == null) {
                return ConnectionState.UNKNOWN;
            }
            return networkCapabilities.hasTransport(transportType) ?
                    ConnectionState.CONNECTED : ConnectionState.DISCONNECTED;
        }
        NetworkInfo activeNetworkInfo = this.connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo == null) {
            return ConnectionState.UNKNOWN;
        }
        boolean connected = activeNetworkInfo.isConnected();
        boolean matches = activeNetworkInfo.getType() == networkType && connected;
        String typeDescription = describeType(Integer.valueOf(activeNetworkInfo.getType()));
        MessageBuilder.start("hardware: ").append(activeNetworkInfo.isConnected()).append(" text: ").append(typeDescription);
        return matches ? ConnectionState.CONNECTED : ConnectionState.DISCONNECTED;
    }
}
