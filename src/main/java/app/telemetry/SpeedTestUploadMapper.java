/*
 * Flattens an UploadSpeedResult into a HashMap keyed by SP_UL_ names, with one key per result
 * field, for callers of the Converter interface.
 */
package app.telemetry;

import java.util.HashMap;

public final class SpeedTestUploadMapper implements Converter {

    @Override
    public final Object convert(Object in) {
        // Any argument that is not an UploadSpeedResult throws ClassCastException here.
        UploadSpeedResult result = (UploadSpeedResult) in;
        HashMap<String, Object> map = new HashMap<>();
        map.put("SP_UL_TTS", result.tts);
        map.put("SP_UL_SPEED", result.speed);
        map.put("SP_UL_SPEED_TRIMMED", result.speedTrimmed);
        map.put("SP_UL_SIZE", result.size);
        // Only time, fileSizes, times and events are left out when null; every other key is always
        // put, and HashMap accepts null values.
        if (result.time != null) {
            map.put("SP_UL_TIME", result.time);
        }
        if (result.fileSizes != null) {
            map.put("SP_UL_FILESIZES", result.fileSizes);
        }
        if (result.times != null) {
            map.put("SP_UL_TIMES", result.times);
        }
        map.put("SP_UL_IP", result.ip);
        map.put("SP_UL_HOST", result.host);
        map.put("SP_UL_THREADS", result.threads);
        map.put("SP_UL_CDN", result.cdn);
        map.put("SP_UL_UNRELIABLE", result.unreliable);

        if (result.events != null) {
            map.put("SP_UL_EVENTS", result.events);
        }
        map.put("SP_UL_MONITOR_TYPE", result.monitorType);
        map.put("SP_UL_SPEED_BUFF", result.speedBuff);
        map.put("SP_UL_SPEED_TRIMMED_BUFF", result.speedTrimmedBuff);
        return map;
    }

}
