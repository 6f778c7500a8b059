/*
 * On each change, dispatches "NETWORK_CHANGED" with the IntPair, then sets the shared
 * ConnectivityState flag after dispatch returns.
 */
package app.telemetry;

import java.util.Objects;

public final class NetworkChangeHandler extends BaseNetworkListener {
    public final ConnectivityState state;

    public NetworkChangeHandler(ConnectivityState state, NetworkStateSource3 source) {
        super(source);
        this.state = state;
    }

    @Override
    public final void onChanged(IntPair pair) {
        Objects.toString(pair);
        dispatch("NETWORK_CHANGED", pair);
        this.state.networkChanged = true;
    }
}
