package app.telemetry;

import android.content.Intent;
import android.content.IntentFilter;

/**
 * A {@link StateMatcher} that triggers based on the device's battery level.
 *
 * <p>This matcher checks the battery percentage against a fixed threshold (15%).
 * It can be configured to either trigger when the battery is OK (above 15%) or
 * when it is low (at or below 15%)</p>
 */
public final class BatteryCondition extends StateMatcher {
    public final ScanType currentState;

    public final CheckOutcome stateSource;

    public final BatteryStateTrigger context2;

    /**
     * @param stateSource   defines the desired battery state to trigger on (e.g., {@code OK}).
     * @param context The context used to source battery level information.
     */
    public BatteryCondition(CheckOutcome stateSource, BatteryStateTrigger context) {
        super(context);
        this.stateSource = stateSource;
        this.context2 = context;
        this.currentState = stateSource.toScanType();
    }

    @Override
    public final ScanType getCurrentState() {
        return this.currentState;
    }

    /**
     * @return {@code true} if the battery's level matches the desired state,
     *         {@code false} otherwise.
     */
    @Override
    public final boolean isSatisfied(ExecutionContext cellEvent) {
        BatteryStateTrigger context = this.context2;
        CheckOutcome checkOutcome = this.stateSource;
        IntentFilter filter = new IntentFilter("android.intent.action.BATTERY_CHANGED");
        Intent intent = context.context.registerReceiver(null, filter);
        // Percent is 100 * level / scale. Example: level 30 of scale 200 gives 15.0, which counts
        // as low. Without a battery intent, both values default to 1, which gives 100.
        float batteryLevel = 100.0F * (float) (intent != null ? intent.getIntExtra("level", 1) : 1)
                / (intent != null ? intent.getIntExtra("scale", 1) : 1);
        // OK matches only above 15 percent. Any other outcome matches at or below 15, so exactly
        // 15 is never OK.
        if (checkOutcome == CheckOutcome.OK) {
            if (batteryLevel > 15.0f) {
                return true;
            }
        } else if (batteryLevel <= 15.0f) {
            return true;
        }
        return false;
    }
}
