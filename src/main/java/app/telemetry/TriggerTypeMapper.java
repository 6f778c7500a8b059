package app.telemetry;

import java.util.HashMap;

/**
 * Maps a result to a map that holds TRIGGER_TYPE only when it is not null.
 */
public final class TriggerTypeMapper implements Converter {
    @Override
    public final Object convert(Object obj) {
        SchedulerInfoResult schedulerInfoResult = (SchedulerInfoResult) obj;
        HashMap hashMap = new HashMap<>();
        String triggerType = schedulerInfoResult.triggerType;
        if (triggerType != null) {
            hashMap.put("TRIGGER_TYPE", triggerType);
        }
        return hashMap;
    }
}
