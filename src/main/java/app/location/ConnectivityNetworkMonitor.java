package app.location;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Handler;

import java.util.List;

/**
 * Monitors network connectivity using the {@link ConnectivityManager} API.
 *
 * <p>This class wraps a possibly missing {@link ConnectivityManager} and gives null-safe
 * access to network status, capabilities and update callbacks.</p>
 */
public final class ConnectivityNetworkMonitor implements NetworkMonitor {
  /**
   * May be null; every method then falls back to an empty list, null, false or a silent no-op
   * instead of throwing.
   */
  private final ConnectivityManager connectivityManager;

  public ConnectivityNetworkMonitor(ConnectivityManager connectivityManager) {
    this.connectivityManager = connectivityManager;
  }

  @Override
  public NetworkRequest buildRequest(int transport, int required, int excluded) {
    // Adds exactly one transport and one required capability, then removes one capability, so the
    // request matches only networks with that transport and capability and without the removed
    // one.
    return new NetworkRequest.Builder()
        .addTransportType(transport)
        .addCapability(required)
        .removeCapability(excluded)
        .build();
  }

  /**
   * Retrieves all available networks.
   * Returns an empty list if there is no manager or it reports no networks.
   *
   * @return list of {@link Network} handles
   */
  @Override
  public List<Network> getAllNetworks() {
    Network[] allNetworks;
    List list;
    // The assignment inside the condition runs only when a manager exists, so a null array from
    // the manager is treated the same as having no manager.
    if (connectivityManager != null && (allNetworks = connectivityManager.getAllNetworks()) != null) {
      list = kotlin.collections.ArraysKt.toList(allNetworks);
    } else {
      list = null;
    }
    // Both the missing-manager case and a null array end here, so callers always get a list and
    // never null.
    return list == null ? kotlin.collections.CollectionsKt.emptyList() : list;
  }

  /**
   * Retrieves information about all networks.
   * Returns an empty list if there is no manager or it reports no info.
   *
   * @return list of {@link NetworkInfo} objects
   */
  @Override
  public List<NetworkInfo> getAllNetworkInfo() {
    NetworkInfo[] allNetworkInfo;
    List list;
    if (connectivityManager != null && (allNetworkInfo = connectivityManager.getAllNetworkInfo()) != null) {
      list = kotlin.collections.ArraysKt.toList(allNetworkInfo);
    } else {
      list = null;
    }
    // Gives the same empty-list fallback as getAllNetworks, so callers need no null check.
    return list == null ? kotlin.collections.CollectionsKt.emptyList() : list;
  }

  /**
   * Registers a network callback to receive updates about network state.
   * Callback will be delivered on the provided {@link Handler}.
   *
   * @param request  the {@link NetworkRequest} describing network type/capabilities
   * @param callback the callback to receive events
   * @param handler  the handler on which to deliver callbacks
   */
  @Override
  public void registerCallbackWithHandler(
      NetworkRequest request,
      NetworkStateMonitor2 callback,
      Handler handler) {
    // Without a manager, the callback is never registered and nothing reports that, so the caller
    // gets no events at all.
    if (connectivityManager != null) {
      connectivityManager.registerNetworkCallback(
          request, callback.getCallback(), handler);
    }
  }

  /**
   * Returns detailed information about a specific network.
   * Returns null if the network is null or there is no manager.
   *
   * @param network the network to query
   * @return {@link NetworkInfo} for the given network, or null
   */
  @Override
  public NetworkInfo getNetworkInfo(Network network) {
    // A null network short-circuits before the manager is touched.
    return network == null ? null : (connectivityManager != null) ? connectivityManager.getNetworkInfo(network) : null;
  }

  /**
   * Returns the currently active {@link Network} used for default connectivity, or null if none.
   */
  @Override
  public Network getActiveNetwork() {
    return connectivityManager != null ? connectivityManager.getActiveNetwork() : null;
  }

  /**
   * Registers a network callback to receive network change callbacks.
   *
   * @param request  the {@link NetworkRequest} specifying which networks to observe
   * @param callback the callback to invoke on network events
   */
  @Override
  public void registerCallback(NetworkRequest request, NetworkStateMonitor2 callback) {
    // A silent no-op when the manager is missing, so a later unregisterCallback with the same
    // wrapper is also a no-op.
    if (connectivityManager != null) {
      connectivityManager.registerNetworkCallback(request, callback.getCallback());
    }
  }

  /**
   * Unregisters a previously registered network callback.
   *
   * @param callback the callback to unregister
   */
  @Override
  public void unregisterCallback(NetworkStateMonitor2 callback) {
    if (connectivityManager != null) {
      // Passes the same platform callback that getCallback returned at registration, so the
      // wrapper must return the same object each time.
      connectivityManager.unregisterNetworkCallback(callback.getCallback());
    }
  }

  /**
   * Returns detailed capabilities of a given network.
   * Returns null if the network is null, there is no manager or no capabilities are known.
   *
   * @param network the network to inspect
   * @return {@link TripleFlags} or null
   */
  @Override
  public TripleFlags getCapabilities(Network network) {
    // Both guards return null, so a null result does not say which check failed.
    if (network == null || connectivityManager == null) return null;
    NetworkCapabilities networkCapabilities =
        connectivityManager.getNetworkCapabilities(network);

    // Mapping happens only when the platform returned capabilities; a null from the platform stays
    // null.
    return networkCapabilities == null ? null : NetworkCapabilitiesMapper.map(networkCapabilities);
  }
}
