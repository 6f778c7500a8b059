package app.telemetry;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps a result to a map that holds TRIGGER_TYPE only when it is not null.
 */
public final class TriggerTypeMapper implements Converter<SchedulerInfoResult, Map<String, String>> {
    @Override
    public final Map<String, String> convert(SchedulerInfoResult schedulerInfoResult) {
        HashMap<String, String> hashMap = new HashMap<>();
        String triggerType = schedulerInfoResult.triggerType;
        if (triggerType != null) {
            hashMap.put("TRIGGER_TYPE", triggerType);
        }
        return hashMap;
    }
}
