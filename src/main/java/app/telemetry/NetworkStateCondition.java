/*
 * A StateMatcher that checks whether the context's trigger is active in the way a TriggerState
 * requires, and reports the ScanType derived from that state once at construction.
 */
package app.telemetry;

public final class NetworkStateCondition extends StateMatcher{
    public final TriggerConfig.TriggerState triggerState;
    public final ConditionContext conditionContext;
    public final TriggerConfig.ScanType resultType;
    public NetworkStateCondition(TriggerConfig.TriggerState triggerState, ConditionContext conditionContext) {
        super(conditionContext);
        this.triggerState = triggerState;
        this.conditionContext = conditionContext;
        resultType  =  triggerState.toScanType();
    }

    @Override
    public final TriggerConfig.ScanType getScanType() {
        return resultType;
    }

    @Override
    public final boolean matches(ExecutionContext config) {
        // ON matches while the trigger is active; any other state matches while it is inactive.
        return triggerState == TriggerConfig.TriggerState.ON ? conditionContext.trigger.isActive() : !conditionContext.trigger.isActive();
    }
}
