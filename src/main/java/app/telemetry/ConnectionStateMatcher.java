/*
 * Decides whether one ScanType condition about the cellular connection currently holds, by
 * querying a FiveGStateMonitor each time isSatisfied is called. The constructor fixes the
 * condition and getCurrentState reports it back. isSatisfied maps that condition to a query on the
 * monitor. The generation pairs compare getCurrentGeneration against one NetworkTypes.Generation,
 * while the 5G availability, standalone and mmWave pairs read the monitor or its telephony object
 * directly.
 */
package app.telemetry;

public final class ConnectionStateMatcher extends StateMatcher {
    public final FiveGStateMonitor connectionInfo;
    public final ScanType connectionState;
    public final ScanType connectionType;

    /**
     * The same ScanType is stored in both connectionState and connectionType, so the condition
     * tested by isSatisfied and the one returned by getCurrentState cannot differ. The monitor
     * also goes to the StateMatcher constructor.
     */
    public ConnectionStateMatcher(ScanType connectionState, FiveGStateMonitor fiveGStateMonitor) {
        super(fiveGStateMonitor);
        this.connectionState = connectionState;
        this.connectionInfo = fiveGStateMonitor;
        this.connectionType = connectionState;
    }

    @Override
    public final ScanType getCurrentState() {
        return this.connectionType;
    }

    @Override
    public final boolean isSatisfied(ExecutionContext executionContext) {
        switch (this.connectionState) {
            case FIVE_G_AVAILABLE:
                return this.connectionInfo.telephony.isFiveGNetworkAvailable();
            case FIVE_G_STANDALONE_CONNECTED:
                return this.connectionInfo.isFiveGAvailable();
            case FIVE_G_STANDALONE_DISCONNECTED:
                if (this.connectionInfo.isFiveGAvailable()) {
                    return false;
                }
                return true;
            // Each CONNECTED case is true only when the current generation equals its single
            // target, and its DISCONNECTED twin is the exact negation, true for every other
            // generation. For example, with the monitor reporting THREE_G, TWO_G_CONNECTED is
            // false and TWO_G_DISCONNECTED is true.
            case TWO_G_CONNECTED:
                if (this.connectionInfo.getCurrentGeneration() != NetworkTypes.Generation.TWO_G) {
                    return false;
                }
                return true;
            case TWO_G_DISCONNECTED:
                if (this.connectionInfo.getCurrentGeneration() == NetworkTypes.Generation.TWO_G) {
                    return false;
                }
                return true;
            case THREE_G_CONNECTED:
                if (this.connectionInfo.getCurrentGeneration() != NetworkTypes.Generation.THREE_G) {
                    return false;
                }
                return true;
            case THREE_G_DISCONNECTED:
                if (this.connectionInfo.getCurrentGeneration() == NetworkTypes.Generation.THREE_G) {
                    return false;
                }
                return true;
            case FOUR_G_CONNECTED:
                if (this.connectionInfo.getCurrentGeneration() != NetworkTypes.Generation.FOUR_G) {
                    return false;
                }
                return true;
            case FOUR_G_DISCONNECTED:
                if (this.connectionInfo.getCurrentGeneration() == NetworkTypes.Generation.FOUR_G) {
                    return false;
                }
                return true;
            case FIVE_G_CONNECTED:
                if (this.connectionInfo.getCurrentGeneration() != NetworkTypes.Generation.FIVE_G) {
                    return false;
                }
                return true;
            case FIVE_G_DISCONNECTED:
                if (this.connectionInfo.getCurrentGeneration() == NetworkTypes.Generation.FIVE_G) {
                    return false;
                }
                return true;
            case FIVE_G_MMWAVE_ENABLED:
                return this.connectionInfo.telephony.fiveGState.isMmWave();
            case FIVE_G_MMWAVE_DISABLED:
                if (!this.connectionInfo.telephony.fiveGState.isMmWave()) {
                    return true;
                }
                return false;
            // Throws for any ScanType that this switch does not handle, so a new constant
            // has to be given its own case here.
            default:
                throw new Errors.UnknownTestTypeException();
        }
    }
}
