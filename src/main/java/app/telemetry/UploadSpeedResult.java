package app.telemetry;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stored result of one upload speed test: the fields every result carries, the speeds, sizes
 * and times measured and the server used; the report holds them under SpeedTestUploadMapper's keys.
 */
public final class UploadSpeedResult extends CommonJobResult {
    public final Long tts;
    public final Double speed;
    public final Double speedTrimmed;
    public final Long size;
    public final Long time;
    public final String fileSizes;
    public final String times;
    public final String ip;
    public final String host;
    public final Integer threads;
    public final String cdn;
    public final Boolean unreliable;
    public final String events;
    public final String monitorType;
    public final Double speedBuff;
    public final Double speedTrimmedBuff;

    public UploadSpeedResult(long id, long taskId, String taskName, String jobType, String dataEndpoint, long timeOfResult,
            Long tts, Double speed, Double speedTrimmed, Long size, Long time, String fileSizes, String times, String ip,
            String host, Integer threads, String cdn, Boolean unreliable, String events, String monitorType,
            Double speedBuff, Double speedTrimmedBuff) {
        super(id, taskId, taskName, jobType, dataEndpoint, timeOfResult);
        this.tts = tts;
        this.speed = speed;
        this.speedTrimmed = speedTrimmed;
        this.size = size;
        this.time = time;
        this.fileSizes = fileSizes;
        this.times = times;
        this.ip = ip;
        this.host = host;
        this.threads = threads;
        this.cdn = cdn;
        this.unreliable = unreliable;
        this.events = events;
        this.monitorType = monitorType;
        this.speedBuff = speedBuff;
        this.speedTrimmedBuff = speedTrimmedBuff;
    }

    @Override
    public void writeTo(JSONObject json) throws JSONException {
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) new SpeedTestUploadMapper().convert(this)).entrySet()) {
            json.put((String) entry.getKey(), entry.getValue() == null ? JSONObject.NULL : entry.getValue());
        }
    }
}
