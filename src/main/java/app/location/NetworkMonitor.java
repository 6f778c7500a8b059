package app.location;

import android.net.Network;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Handler;

import java.util.List;

/**
 * Facade for interacting with the system {@code ConnectivityManager}.
 */
public interface NetworkMonitor {

  /**
   * Returns null when no network is active.
   */
  Network getActiveNetwork();

  /**
   * The names state intent only; the request uses whatever three constants the caller passes.
   */
  NetworkRequest buildRequest(int transport, int internet, int notVpn);

  /**
   * Returns null when the network or its capabilities are unknown.
   */
  TripleFlags getCapabilities(Network network);

  List<Network> getAllNetworks();

  void registerCallback(NetworkRequest request, NetworkStateMonitor2 callback);

  List<NetworkInfo> getAllNetworkInfo();

  void unregisterCallback(NetworkStateMonitor2 callback);

  void registerCallbackWithHandler(
      NetworkRequest request, NetworkStateMonitor2 callback, Handler handler);

  /**
   * Returns null for a null network.
   */
  NetworkInfo getNetworkInfo(Network network);

}
