package app.telemetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResultJsonTest {
    private final SchedulerInfoResult schedulerInfo =
            new SchedulerInfoResult(3L, 40L, "hourly", "SCHEDULER_INFO", "http://127.0.0.1/upload", 7000L, "CHARGING");

    @Test
    public void schedulerInfoJsonHoldsTheUploadedFieldsAndReadsBack() throws Exception {
        JobResultJsonConverter codec = new JobResultJsonConverter();
        JSONObject json = codec.serialize(schedulerInfo);

        // the codec writes what the upload sends
        assertEquals(schedulerInfo.toJson().toString(), json.toString());
        assertEquals(schedulerInfo, codec.deserialize(json));

        json.remove("JOB_RESULT_TRIGGER_TYPE");
        assertThrows(Exception.class, () -> codec.deserialize(json));
        JSONObject noTask = codec.serialize(schedulerInfo);
        noTask.remove("task_id");
        assertThrows(Exception.class, () -> codec.deserialize(noTask));
    }

    @Test
    public void assistantResultsWithoutACodeAreDroppedAndPriorityDefaultsTo100() throws Exception {
        JobResultJsonCodec codec = new JobResultJsonCodec();
        AssistantJobResult result = new AssistantJobResult(1L, 2L, "assist", "CONNECTIVITY_ASSISTANT",
                "http://127.0.0.1/upload", 9L, Arrays.asList(new AssistantResult(5, 1, "intent://wifi"),
                new AssistantResult(7, 2, null)), "entity-1");
        JSONObject json = codec.serialize(result);
        assertEquals(result, codec.deserialize(json));

        JSONArray entries = json.getJSONArray("ASSISTANT_JOB_RESULT");
        entries.put(new JSONObject().put("priority", 3));
        entries.put(new JSONObject().put("result_code", 4));
        AssistantJobResult read = codec.deserialize(json);
        assertEquals(Arrays.asList(new AssistantResult(5, 1, "intent://wifi"), new AssistantResult(7, 2, null),
                new AssistantResult(100, 4, null)), read.assistantResults);

        json.remove("ASSISTANT_ENTITY_ID");
        assertThrows(Exception.class, () -> codec.deserialize(json));
    }

    @Test
    public void endpointRoundTripsKeepTheirFieldsAndTheirNulls() throws Exception {
        JobResultCodec codec = new JobResultCodec();
        TracerouteHop hop = new TracerouteHop("edge", "http://127.0.0.1/", "127.0.0.1", 12.5f, 11.0f, 9, 20, 4,
                null, "127.0.0.1", 1.0f, null);

        JSONObject json = (JSONObject) codec.convert(hop);
        assertEquals(4, json.getInt("JOB_RESULT_NR"));
        assertEquals(false, json.has("JOB_RESULT_FULL"));

        TracerouteHop back = (TracerouteHop) codec.convertBack(json);
        assertEquals("edge", back.endpointName);
        assertEquals(Float.valueOf(12.5f), back.mean);
        assertEquals(Integer.valueOf(20), back.max);
        assertEquals(Integer.valueOf(4), back.sampleCount);
        assertEquals(null, back.fullOutput);
        assertEquals(null, back.results);
    }
}
