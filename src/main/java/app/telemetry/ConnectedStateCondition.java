package app.telemetry;

/**
 * Condition that matches on the monitor being connected or disconnected.
 */
public final class ConnectedStateCondition extends StateMatcher{


    public final TriggerConfig.ConnectionState connectionState;
    public final ConnectivityMonitor monitor;
    public final TriggerConfig.ScanType resultType;
    public ConnectedStateCondition(TriggerConfig.ConnectionState connectionState, ConnectivityMonitor monitor) {
        super(monitor
        );
        this.connectionState = connectionState;
        this.monitor = monitor;
        this.resultType  =      connectionState.toScanType();
    }

    @Override
    public final TriggerConfig.ScanType getScanType() {
        return resultType;
    }



    @Override
    public final boolean matches(ExecutionContext config) {return connectionState.equals(TriggerConfig.ConnectionState.CONNECTED) ? monitor.isConnected() : !monitor.isConnected();}

}
