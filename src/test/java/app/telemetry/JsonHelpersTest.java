package app.telemetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.math.BigDecimal;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonHelpersTest {
    @Test
    public void absentKeysReadAsNullAndStoredZerosStay() throws Exception {
        JSONObject json = new JSONObject().put("t", 0L).put("s", "").put("IS_CONNECTED", false);
        assertEquals(Long.valueOf(0L), JsonHelpers.optLong(json, "t"));
        assertNull(JsonHelpers.optLong(json, "missing"));
        assertEquals("", JsonHelpers.optString(json, "s"));
        assertNull(JsonHelpers.optString(json, "missing"));
        assertEquals(Boolean.FALSE, JsonHelpers.isConnected(json));
        assertNull(JsonHelpers.isConnected(new JSONObject()));
    }

    @Test
    public void optFloatTakesOnlyFloatDoubleIntegerAndBigDecimal() throws Exception {
        JSONObject json = new JSONObject().put("d", 1.5d).put("i", 3).put("b", new BigDecimal("2.25"))
                .put("l", 4L).put("text", "5");
        assertEquals(1.5f, JsonHelpers.optFloat(json, "d"), 0f);
        assertEquals(3f, JsonHelpers.optFloat(json, "i"), 0f);
        assertEquals(2.25f, JsonHelpers.optFloat(json, "b"), 0f);
        assertNull(JsonHelpers.optFloat(json, "l"));
        assertNull(JsonHelpers.optFloat(json, "text"));
    }

    @Test
    public void blankValuesAreLeftOutAndListsKeepTheirOrder() throws Exception {
        JSONObject json = new JSONObject();
        JsonHelpers.putIfNotBlank(json, "a", "  ");
        JsonHelpers.putIfNotBlank(json, "b", null);
        JsonHelpers.putIfNotBlank(json, "c", "x");
        assertFalse(json.has("a"));
        assertFalse(json.has("b"));
        assertEquals("x", json.getString("c"));

        JSONArray array = JsonHelpers.toJsonArray(Arrays.asList("z", "y", 1));
        assertEquals(Arrays.asList("z", "y", "1"), JsonHelpers.toStringList(array));
    }
}
