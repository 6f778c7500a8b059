/*
 * Picks one of three injected ScheduleStrategy objects by a schedule's type: rolling window, fixed
 * window or event-based.
 */
package app.telemetry;

public final class ScheduleStrategySelector {
    public ScheduleStrategySelector(ScheduleStrategy rollingStrategy, ScheduleStrategy fixedStrategy, ScheduleStrategy eventStrategy) {
        this.rollingStrategy = rollingStrategy;
        this. fixedStrategy = fixedStrategy;
        this.eventStrategy = eventStrategy;
    }
    public final ScheduleStrategy rollingStrategy;
    public final ScheduleStrategy fixedStrategy;
    public final ScheduleStrategy eventStrategy;

    public final ScheduleStrategy select(ScheduleData scheduleData) {
        ScheduleConfig.ScheduleType type = scheduleData.scheduleType;
        // A null scheduleType makes this switch throw NullPointerException; any other constant
        // outside the three cases throws Errors.UnknownTestTypeException.
        switch( type ){
            case ROLLING_WINDOW:
                return rollingStrategy;
            case FIXED_WINDOW:
                return fixedStrategy;
            case EVENT_BASED:
                return eventStrategy;
            default:throw new Errors.UnknownTestTypeException();
        }
    }

}
