/*
 * A StateMatcher that checks whether the monitor's connected flag agrees with a wanted
 * ConnectionState, and reports the ScanType derived from that state.
 */
package app.telemetry;

public final class ConnectedStateCondition extends StateMatcher{


    public final ConnectionState connectionState;
    public final ConnectivityTriggerBase monitor;
    public final ScanType resultType;
    public ConnectedStateCondition(ConnectionState connectionState, ConnectivityTriggerBase monitor) {
        super(monitor
        );
        this.connectionState = connectionState;
        this.monitor = monitor;
        // The ScanType is derived once here, so getCurrentState returns the same value for the
        // object's whole life.
        this.resultType  =      connectionState.toScanType();
    }

    @Override
    public final ScanType getCurrentState() {
        return resultType;
    }



    /**
     * CONNECTED is satisfied while the monitor reports connected; every other state is satisfied
     * while it reports not connected.
     */
    @Override
    public final boolean isSatisfied(ExecutionContext config) {return connectionState.equals(ConnectionState.CONNECTED) ? monitor.isConnected() : !monitor.isConnected();}

}
