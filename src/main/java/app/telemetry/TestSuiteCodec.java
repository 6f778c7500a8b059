/*
 * Serialises a TestSuite as an object holding one "tests" array, encoding each EndpointConfig
 * through the injected item mapper, and reads it back the same way. On a JSONException, toJson
 * returns FallbackJsonFactory's empty object, while fromJson reports the error to AdaptiveSettings
 * and returns the caller's default suite.
 */
package app.telemetry;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TestSuiteCodec {
    public final AdaptiveSettings fallback;
    public final EndpointConfigJsonMapper itemCodec;

    public TestSuiteCodec(EndpointConfigJsonMapper endpointConfigJsonMapper, AdaptiveSettings adaptiveSettings) {
        this.itemCodec = endpointConfigJsonMapper;
        this.fallback = adaptiveSettings;
    }

    public final JSONObject toJson(TestSuite testSuite) {
        try {
            JSONArray jSONArray = new JSONArray();
            Iterator<EndpointConfig> it = testSuite.tests.iterator();
            while (it.hasNext()) {
                jSONArray.put(this.itemCodec.toJson(it.next()));
            }
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("tests", jSONArray);
            return jSONObject;
        } catch (JSONException e) {
            return FallbackJsonFactory.createEmptyJson(this.fallback);
        }
    }

    public final TestSuite fromJson(JSONObject jSONObject, TestSuite testSuite) {
        if (jSONObject == null) {
            // A null input returns the supplied default suite unchanged.
            return testSuite;
        }
        try {
            JSONArray jSONArray = jSONObject.getJSONArray("tests");
            ArrayList arrayList = new ArrayList();
            int length = jSONArray.length();
            for (int i = 0; i < length; i++) {
                EndpointConfig fromJson = this.itemCodec.fromJson(jSONArray.getJSONObject(i));
                // Items the mapper returns as null are dropped, so the decoded suite can hold
                // fewer tests than the array.
                if (fromJson != null) {
                    arrayList.add(fromJson);
                }
            }
            return new TestSuite(arrayList);
        } catch (JSONException e) {
            jSONObject.toString();
            this.fallback.reportError();
            return testSuite;
        }
    }
}
