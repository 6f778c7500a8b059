package app.location;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Parser for location JSON objects into {@link GhdRecord} rows.
 *
 * Semantics:
 * - Base {@code gh} is required; missing => zero rows.
 * - Country code ({@code cc}) is required; missing => zero rows.
 * - Location code {@code pc} is required; absent/invalid => zero rows.
 * - If {@code pc} is empty, keep one row without a region key.
 *
 * Row id: {@code locationId} is 0 at parse time.
 */
public abstract class LocationJsonParser {
    public static final List<GhdRecord> parseObject(JsonObject obj) {
        // Every row below uses gh as its base code.
        JsonElement var10000 = JsonUtils.getNonNullMember(obj, "gh");
        String gh6 = var10000 != null ? var10000.getAsString() : null;
        if (gh6 == null) {
            return kotlin.collections.CollectionsKt.emptyList();
        }
        var10000 = JsonUtils.getNonNullMember(obj, "cc");
        String cc = var10000 != null ? var10000.getAsString() : null;
        // Without cc there are no rows, even when pc is present.
        if (cc == null) {
            return kotlin.collections.CollectionsKt.emptyList();
        }
        var10000 = JsonUtils.getNonNullMember(obj, "pc");
        if (var10000 != null) {
            JsonArray arr = JsonUtils.asJsonArray(var10000);
            if (arr != null) {
                // All rows from one object share one timestamp.
                long ts = System.currentTimeMillis();
                List pcfRows;
                if (arr.isEmpty()) {
                    // An empty pc array still gives one row, with a null region key.
                    pcfRows = kotlin.collections.CollectionsKt.listOf(new GhdRecord(0L, cc, gh6, null, ts));
                } else {
                    ArrayList pcfRows2 = new ArrayList<>();
                    for (JsonElement element : arr) {
                        JsonObject entry;
                        String key;
                        JsonElement regionElement;
                        JsonArray regions;
                        Collection rows;
                        // Uses only the first key of each entry; an entry that is not an object,
                        // or whose value is not an array, adds no rows.
                        if (element != null && (entry = JsonUtils.asJsonObject(element)) != null
                                && (key = (String) kotlin.collections.CollectionsKt.firstOrNull(entry.keySet())) != null
                                && (regionElement = JsonUtils.getNonNullMember(entry, key)) != null
                                && (regions = JsonUtils.asJsonArray(regionElement)) != null) {
                            if (regions.isEmpty()) {
                                // A key with an empty array still gives one row for the base code.
                                rows = kotlin.collections.CollectionsKt.listOf(new GhdRecord(0L, cc, gh6, key, ts));
                            } else {
                                rows = new ArrayList<>(kotlin.collections.CollectionsKt.collectionSizeOrDefault(regions, 10));
                                Iterator iterator = regions.iterator();
                                while (iterator.hasNext()) {
                                    // Region suffixes are appended to the base: gh "u33db" and
                                    // suffix "2" give "u33db2".
                                    String code6 = gh6 + ((JsonElement) iterator.next()).getAsString();
                                    rows.add(new GhdRecord(0L, cc, code6, key, ts));
                                }
                            }
                        } else {
                            rows = kotlin.collections.CollectionsKt.emptyList();
                        }
                        // Adds this entry's rows in input order.
                        kotlin.collections.CollectionsKt.addAll(pcfRows2, rows);
                    }
                    pcfRows = pcfRows2;
                }
                return pcfRows;
            }
        }
        // A pc value that is present but not an array gives no rows.
        return kotlin.collections.CollectionsKt.emptyList();
    }


  public static final List<GhdRecord> parseAll(JsonArray jsonArray) {
    // Collects one list per object, then flattens them in order.
    Collection rows = new ArrayList<>();
    Iterator<JsonElement> iterator = jsonArray.iterator();
    while (iterator.hasNext()) {
      // Elements that are not objects are skipped.
      JsonObject object = JsonUtils.asJsonObject(iterator.next());
      List<GhdRecord> listObject = object != null ? parseObject(object) : null;
      if (listObject != null) rows.add(listObject);
    }
    return kotlin.collections.CollectionsKt.flatten(rows);
  }
}
