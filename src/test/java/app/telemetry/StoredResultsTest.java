package app.telemetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.json.JSONObject;
import org.junit.Test;

/** Results as the results table keeps them (ResultConverter over the video codec) and usage rows. */
public class StoredResultsTest {
    private int decodes;

    /** The results table's payload codec for video results, as the store would hand it over. */
    private final Converter2<JobResultBase, String> videoCodec = new Converter2<JobResultBase, String>() {
        @Override
        public String convert(JobResultBase result) {
            return new VideoMeasurementJsonCodec().serialize((VideoResult) result).toString();
        }

        @Override
        public JobResultBase convertBack(String payload) {
            decodes++;
            try {
                return new VideoMeasurementJsonCodec().deserialize(new JSONObject(payload));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    };

    private final ResultConverter converter = new ResultConverter(new ElapsedClock(), videoCodec);

    private static VideoResult.Final finalResult() {
        return new VideoResult.Final(5, 7, "video", "VIDEO", "http://127.0.0.1/results", 1000,
                120, 340, 2, 800, 1, 60, "{\"m\":1}", "avc1", "dash", "http://127.0.0.1/m.mpd", "127.0.0.1",
                9000, false, "clip", true, "http://127.0.0.1/lic", "widevine", 1280, 720, "none", 3, 4,
                "stall", 5, 6, 2500000.0, 1800.5, 900000.0, 1920, 1080, 7.0, "mp4a", 24.0f, 123456,
                "2.19", "ExoPlayer", true, "1.0", false, "hash", true);
    }

    @Test
    public void videoResultIsStoredAndReadBackUnderItsRowId() throws Exception {
        StoredResult row = (StoredResult) converter.convertBack(finalResult());
        assertEquals(5, row.id);
        assertEquals(1000, row.timeOfResult);
        assertEquals("video", row.taskName);
        assertEquals("VIDEO", row.jobType);
        assertFalse(new JSONObject(row.payload).getBoolean("is_progress_result"));

        StoredResult stored = new StoredResult(42, row.timeOfResult, row.taskName, row.jobType, row.insertedAt, row.payload);
        VideoResult.Final back = (VideoResult.Final) converter.convert(stored);
        assertEquals(42, back.getResultId());
        assertEquals(7, back.getTaskId());
        assertEquals("http://127.0.0.1/results", back.getDataEndpoint());
        assertEquals(2, back.rebufferCount);
        assertEquals(1280, back.width);
        assertEquals(7.0, back.bitrateKbps, 0);
        assertEquals(24.0f, back.frameRate, 0);
        assertEquals("hash", back.libraryName);
        assertTrue(back.dashAvailable && back.isAutoPlayed && !back.hlsAvailable);
        assertEquals(finalResult().toJson().toString().replace("\"id\":5", "\"id\":42"), back.toJson().toString());
    }

    @Test
    public void progressIsStoredAsProgress() {
        VideoResult.Progress progress = new VideoResult.Progress(5, 7, "video", "VIDEO", "e", 1000, 3000, 60000);
        StoredResult row = (StoredResult) converter.convertBack(progress);
        VideoResult.Progress back = (VideoResult.Progress) converter.convert(
                new StoredResult(9, row.timeOfResult, row.taskName, row.jobType, row.insertedAt, row.payload));
        assertEquals(9, back.getResultId());
        assertEquals(3000, back.positionMs);
        assertEquals(60000, back.durationMs);
    }

    @Test
    public void rowsThatCannotBeReadGiveNoResult() {
        assertNull(converter.convert(new StoredResult(1, 2, "t", "NO_SUCH_JOB", 3, "{}")));
        assertNull(converter.convert(new StoredResult(1, 2, "t", "SEND_RESULTS", 3, "{}")));
        assertEquals(0, decodes);
        // A payload missing the codec's required keys is dropped, not thrown.
        assertNull(converter.convert(new StoredResult(1, 2, "t", "VIDEO", 3, "{\"id\":1}")));
        assertNull(converter.convertBack(null));
    }

    @Test
    public void usageRowsAndRecordsConvertBothWays() {
        RecordMapper mapper = new RecordMapper();
        UsageRecord record = mapper.convert(new JobUsageRow(3, 7, "hourly", "UDP", "FOUR_G", "1000", 13, 1,
                "10", "20", "30", "40", "50", "60", "FOREGROUND"));
        assertEquals(NetworkTypes.Generation.FOUR_G, record.networkGeneration);
        assertEquals(1000, record.timeInMillis);
        assertEquals(60, record.totalTxBytes);

        JobUsageRow row = mapper.convertBack(record);
        assertEquals(-1, row.id);
        assertEquals("FOUR_G", row.networkGeneration);
        assertEquals("30", row.wifiRxBytes);
        assertNull(mapper.convert(null));
        try {
            mapper.convert(new JobUsageRow(3, 7, "hourly", "UDP", "FOUR_G", "soon", 13, 1,
                    "10", "20", "30", "40", "50", "60", "FOREGROUND"));
            fail("a time that is not a number is not read");
        } catch (NumberFormatException expected) {
        }
    }
}
