/*
 * Enumerates battery states. Each getValue code is fixed and does not follow declaration order:
 * Discharging is 2 and Charging is 4.
 */
package app.telemetry;

public enum BatteryState {
    TUDeviceBatteryStateUnknown(1),
    TUDeviceBatteryStateCharging(4),
    TUDeviceBatteryStateDischarging(2),
    TUDeviceBatteryStateNotCharging(3),
    TUDeviceBatteryStateFull(5);
    
    private int value;

    BatteryState(int i) {
        this.value = i;
    }

    public final int getValue() {
        return this.value;
    }
}
