/*
 * Declares a source of network status that pushes changes to listeners and answers point-in-time
 * queries about the current connection. Each listener kind has its own set and remove pair that
 * takes the same listener type, and the nested interfaces define the callbacks those pairs accept.
 */
package app.telemetry;

import android.net.Network;
import android.net.NetworkCapabilities;

import java.util.List;

public interface ConnectivityProvider {
    void setAvailableListener(NetworkAvailableListener listener);

    void removeAvailableListener(NetworkAvailableListener listener);

    void setCapabilitiesListener(CapabilitiesListener listener);

    void removeCapabilitiesListener(CapabilitiesListener listener);

    ConnectionState getCellularState();

    ConnectionState getWifiState();

    boolean isConnected();

    int getTransport();

    int getLinkType();

    /**
     * Unlike isRoaming, this returns a boxed Boolean, so an implementation can return null here
     * and in getMetered.
     */
    Boolean getValidated();

    Boolean getMetered();

    boolean isRoaming();

    String getInterfaceName();

    List<String> getDnsServers();

    /**
     * Boxed Integer, so a null return is allowed where no strength value is given.
     */
    Integer getSignalStrength();

    /**
     * Also used by removeAvailableListener, so one type serves both adding and removing a listener.
     */
    interface NetworkAvailableListener {
        void onAvailable(Network network);
    }

    interface BooleanListener {
        void onChanged(boolean value);
    }

    interface CapabilitiesListener {
        void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities);
    }
}
