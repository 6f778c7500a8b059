package app.telemetry;

import android.content.Context;

import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * A trigger that covers the battery-low and battery-OK scan types.
 */
public final class BatteryStateTrigger extends ScanSourceBase {
    public final Context context;
    public ScanTrigger triggerType;
    public final List<ScanType> triggerStates;

    public BatteryStateTrigger(Context context) {
        this.context = context;
        this.triggerType = ScanTrigger.BATTERY_STATE_TRIGGER;
        this.triggerStates = CollectionsKt.listOf(new ScanType[]{ScanType.BATTERY_LOW, ScanType.BATTERY_OK});
    }

    @Override
    public final ScanTrigger getScanTrigger() {
        return this.triggerType;
    }

    @Override
    public final List<ScanType> getScanTypes() {
        return this.triggerStates;
    }
}
