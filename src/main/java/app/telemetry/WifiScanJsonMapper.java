/*
 * Serializes a WifiScanResult as its base fields plus a "WIFI_RESULT_ITEMS" array of networks.
 * Deserializing parses the base fields, then passes each array element through the injected
 * itemMapper. Any failure, checked or not, is rethrown unchanged through sneakyThrow, so callers
 * see the original exception type.
 */
package app.telemetry;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class WifiScanJsonMapper extends JsonCodec2<WifiScanResult> {

    public final JsonCodec2<WifiNetwork> itemMapper;

    public WifiScanJsonMapper(JsonCodec2<WifiNetwork> mapper) {
        this.itemMapper = mapper;
    }

    @Override
    public final JSONObject serialize(WifiScanResult item) {
        return toJsonWithItems(item);
    }

    @Override
    public final WifiScanResult deserialize(JSONObject o) {
        try {
            JSONObject obj = (JSONObject) o;

            BaseMeasurementInfo info = parseBase(obj);

            // The array is read as text and parsed again; optString returns the text form of a
            // stored array. A missing key leaves the item list empty.
            String itemsStr = obj.has("WIFI_RESULT_ITEMS") ? obj.optString("WIFI_RESULT_ITEMS") : null;

            List<WifiNetwork> items = new ArrayList<>();
            if (itemsStr != null) {
                JSONArray array = new JSONArray(itemsStr);
                int len = array.length();
                for (int i = 0; i < len; i++) {
                    // Each element is read as text and parsed into its own JSONObject before the
                    // item mapper sees it.
                    JSONObject nestedObj = new JSONObject(array.getString(i));
                    items.add(itemMapper.deserialize(nestedObj));
                }
            }

            return new WifiScanResult(
                    info.id,
                    info.taskId,
                    info.taskName,
                    info.jobType,
                    info.dataEndpoint,
                    info.timeOfResult,
                    items
            );
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public final JSONObject toJsonWithItems(WifiScanResult item) {
        try {
            JSONObject jsonObject = toBaseJson(item);

            JSONArray itemsArray = new JSONArray();
            // Items are written with WifiNetwork.toJson but read back with itemMapper, so those
            // two formats must agree.
            for (WifiNetwork i : item.scanResults) {
                itemsArray.put(i.toJson());
            }

            jsonObject.put("WIFI_RESULT_ITEMS", itemsArray);
            return jsonObject;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so any Throwable passes through unchanged and the
        // method never returns normally.
        throw (T) thrown;
    }
}
