package app.telemetry;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyleren.sdk.framework.SdkState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ThroughputHistoryUtils {

    // Connected LTE records are kept under type 199.
    public static int adjustNetworkType(int primaryType, int connectionState) {
        if ((primaryType == NetworkType.LTE.getRepNumber())
                && (connectionState == ConnectionState.CONNECTED.getValue())) {
            return 199;
        }
        return primaryType;
    }

    /**
     * Rounds to the nearest multiple of step, with a step of 0 meaning no rounding. For example,
     * roundToStep(1249, 500) gives 1000 and roundToStep(1250, 500) gives 1500.
     */
    public static long roundToStep(long value, long step) {
        if (step == 0) {
            return value;
        }
        return Math.round(Double.valueOf(value).doubleValue() / step) * step;
    }

    public static String loadBytesPreference(Context context, int networkType) {
        if (context == null) {
            return null;
        }
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences("TUBytesHistoricalsV2", Context.MODE_PRIVATE);
            String key = String.valueOf(networkType);
            Defaults config = Defaults.INSTANCE;
            // A missing key yields "[]", which is an empty history rather than null; null means
            // the context was missing or the read failed.
            return sharedPreferences.getString(key, "[]");
        } catch (Exception e) {
            Logger.log("TTQOSThrottlingDetectionSummary", "Error getting the " + networkType + " preference.");
            return null;
        }
    }

    /**
     * A null input gives an empty list. Malformed JSON or a missing field throws JSONException.
     */
    public static List<TpRecord> parseTpHistoricals(String json) throws JSONException {
        List<TpRecord> records = new ArrayList<>();
        if (json == null) {
            return records;
        }
        JSONArray jsonArray = new JSONArray(json);
        int index = 0;
        while (index < jsonArray.length()) {
            JSONObject obj = jsonArray.getJSONObject(index);
            TpRecord record = new TpRecord(
                    obj.getLong("timeStamp"),
                    obj.getDouble("dltp"),
                    obj.getLong("transBytesSum"),
                    obj.getInt("numOfActiveDays"),
                    obj.getInt("dltpStatus")
            );
            records.add(record);
            index++;
        }
        return records;
    }

    public static Map<Long, Long> parseBytesHistoricals(JSONArray jsonArray) throws JSONException {
        Map<Long, Long> map = new HashMap<>();
        int index = 0;
        while (index < jsonArray.length()) {
            Object obj = jsonArray.get(index);
            JSONObject jsonObject = (JSONObject) obj;
            // Seconds are stored but milliseconds are used in memory; toJsonBytes divides by 1000
            // to reverse this. Keys are not unique per entry, so a duplicate second overwrites the
            // earlier one.
            long timestamp = jsonObject.getLong("dateInSecs") * 1000;
            long bytes = jsonObject.getLong("transBytes");
            map.put(timestamp, bytes);
            index++;
        }
        return map;
    }

    public static JSONArray toJsonTp(List<TpRecord> records) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        Iterator<TpRecord> iterator = records.iterator();
        while (iterator.hasNext()) {
            TpRecord record = iterator.next();
            JSONObject obj = new JSONObject();
            obj.put("timeStamp", record.timestamp);
            obj.put("dltp", record.dltp);
            obj.put("transBytesSum", record.transBytesSum);
            obj.put("numOfActiveDays", record.numOfActiveDays);
            obj.put("dltpStatus", record.dltpStatus);
            jsonArray.put(obj);
        }
        return jsonArray;
    }

    public static JSONArray toJsonBytes(Map<Long, Long> map) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        if (map == null) {
            return jsonArray;
        }
        for (Map.Entry<Long, Long> entry : map.entrySet()) {
            JSONObject obj = new JSONObject();
            // Integer division drops any sub-second part, so for example 1500 ms is stored as 1
            // second.
            obj.put("dateInSecs", entry.getKey().longValue() / 1000);
            obj.put("transBytes", entry.getValue());
            jsonArray.put(obj);
        }
        return jsonArray;
    }

    /**
     * The record is changed in place and also returned. The rounding steps come from the
     * collector, and a step of 0 leaves a value unchanged.
     */
    public static TpRecord normalizeRecord(TpRecord record) {
        Double originalDLTPValue = record.dltp;
        long step = SdkState.getCollector().throughputRoundingStep;
        record.dltp = step == 0L ? originalDLTPValue.doubleValue() : Math.round(originalDLTPValue.doubleValue() / step) * step;
        record.transBytesSum = ThroughputHistoryUtils.roundToStep(record.transBytesSum, SdkState.getCollector().bytesRoundingStep);
        record.timestamp = ThroughputHistoryUtils.roundToStep(record.timestamp, SdkState.getCollector().timestampRoundingStep);
        return record;
    }

    public static void purgeBytesHistoricals(long retentionMs, Map<Integer, Map<Long, Long>> byType) {
        Map<Long, Long> filtered = null;
        // The variable filtered is shared across loop passes, so a type whose map is null gets the
        // previous type's filtered map, or null if it comes first.
        for (int type : byType.keySet()) {
            if (byType.get(type) != null) {
                filtered = new HashMap<>(byType.get(type));
                for (long timestamp : byType.get(type).keySet()) {
                    // Entries strictly older than the cutoff in milliseconds are removed from a
                    // copy, so the original map is not changed while it is being iterated.
                    if (timestamp < retentionMs) {
                        filtered.remove(timestamp);
                    }
                }
            }
            byType.put(type, filtered);
        }
        Context context = SdkState.appContext;
        if (context != null) {
            try {
                SharedPreferences sharedPreferences = context.getSharedPreferences("TUBytesHistoricalsV2", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                for (int type : byType.keySet()) {
                    Map<Long, Long> filteredMap = byType.get(type);
                    JSONArray jsonArray = ThroughputHistoryUtils.toJsonBytes(filteredMap);
                    String key = String.valueOf(type);
                    editor.putString(key, jsonArray.toString());
                }
                // commit writes the whole set synchronously; if any step before it throws, nothing
                // is saved.
                editor.commit();
            } catch (JSONException e) {
                Logger.log("TTQOSThrottlingDetectionSummary", "Error in setBytesHistoricalsStringPreference: " + e.getMessage());
            } catch (Exception e) {
                Logger.log("TTQOSThrottlingDetectionSummary", "Error in setBytesHistoricalsStringPreference: " + e.getMessage());
            }
        }
    }

    /**
     * Returns null when there is no history or on error. Otherwise it returns at most
     * tpHistoricalRecordCount of the newest records, in stored order.
     */
    public static List<TpRecord> fetchTpHistoricals(int networkType, int connectionState) {
        List<TpRecord> filteredRecords = null;
        try {
            int adjustedType = adjustNetworkType(networkType, connectionState);
            List<TpRecord> allRecords = ThroughputHistoryUtils.loadTpHistoricals(SdkState.appContext, adjustedType);
            if (allRecords != null) {
                if (allRecords.size() > 0) {
                    filteredRecords = new ArrayList<>();
                    int maxRecords = SdkState.getCollector().tpHistoricalRecordCount;
                    if (allRecords.size() == 1) {
                        TpRecord normalized = ThroughputHistoryUtils.normalizeRecord(allRecords.get(0));
                        filteredRecords.add(normalized);
                    } else {
                        // For example, with 10 stored records and a limit of 4, records 6 to 9 are
                        // kept.
                        int limit = (allRecords.size() <= maxRecords) ? 0 : allRecords.size() - maxRecords;
                        int i = limit;
                        while (i < allRecords.size()) {
                            TpRecord normalized = ThroughputHistoryUtils.normalizeRecord(allRecords.get(i));
                            filteredRecords.add(normalized);
                            i++;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.log("TTQOSThrottlingDetectionSummary", "Error fetching TP historical records for Qos " + e.getMessage());
        }
        return filteredRecords;
    }

    public static List<TpRecord> loadTpHistoricals(Context context, int recordId) {
        String storedValue = null;
        List<TpRecord> result = null;
        try {
            if (context != null) {
                SharedPreferences sharedPreferences = context.getSharedPreferences("TUTPHistoricalsV2", Context.MODE_PRIVATE);
                String key = String.valueOf(recordId);
                Defaults config = Defaults.INSTANCE;
                storedValue = sharedPreferences.getString(key, "[]");
            }
        } catch (Exception e) {
            Logger.log("TTQOSThrottlingDetectionSummary", "Error getting the " + recordId + " preference. ");
            storedValue = null;
        }
        if (storedValue == null) {
            return null;
        }
        try {
            result = ThroughputHistoryUtils.parseTpHistoricals(storedValue);
        } catch (JSONException e) {
            Logger.log("TTQOSThrottlingDetectionSummary", "Error in getHistoricalTPData: " + e.getMessage());
        } catch (Exception e) {
            Logger.log("TTQOSThrottlingDetectionSummary", "Error in getHistoricalTPData: " + e.getMessage());
        }
        return result;
    }

    public static Map<Integer, Map<Long, Long>> loadAllBytesHistoricals() {
        // appContext is not null-checked here, so a missing context throws before the try block.
        Map<String, ?> rawMap = SdkState.appContext.getSharedPreferences("TUBytesHistoricalsV2", Context.MODE_PRIVATE).getAll();
        Map<Integer, Map<Long, Long>> result = new HashMap<>();
        try {
            for (Map.Entry<String, ?> entry : rawMap.entrySet()) {
                // A non-numeric key or bad JSON stops the loop; entries parsed before the error
                // are still returned.
                int recordId = Integer.parseInt(entry.getKey());
                Defaults defaultConfig = Defaults.INSTANCE;
                String recordString = "[]";
                if (entry.getValue() != null) {
                    recordString = (String) entry.getValue();
                }
                JSONArray jsonArray = new JSONArray(recordString);
                Map<Long, Long> parsed = ThroughputHistoryUtils.parseBytesHistoricals(jsonArray);
                result.put(recordId, parsed);
            }
        } catch (JSONException e) {
            Logger.log("TTQOSThrottlingDetectionSummary", "Error in loadTransceivedBytesData: " + e.getMessage());
        } catch (Exception e) {
            Logger.log("TTQOSThrottlingDetectionSummary", "Error in loadTransceivedBytesData: " + e.getMessage());
        }
        return result;
    }

    public static Map<Integer, List<TpRecord>> loadAllTpHistoricals() {
        Map<String, ?> rawMap = SdkState.appContext.getSharedPreferences("TUTPHistoricalsV2", Context.MODE_PRIVATE).getAll();
        Map<Integer, List<TpRecord>> result = new HashMap<>();
        for (Map.Entry<String, ?> entry : rawMap.entrySet()) {
            List<TpRecord> records = new ArrayList<>();
            try {
                if (entry.getValue() != null) {
                    records = ThroughputHistoryUtils.parseTpHistoricals(String.valueOf(entry.getValue()));
                }
            } catch (JSONException e) {
                Logger.log("TTQOSThrottlingDetectionSummary", "Error in getHistoricalTPData: " + e.getMessage());
            } catch (Exception e) {
                Logger.log("TTQOSThrottlingDetectionSummary", "Error in getHistoricalTPData: " + e.getMessage());
            }
            // A parse failure stores an empty list for that key, so the next purge writes "[]"
            // over the stored value.
            result.put(Integer.parseInt(entry.getKey()), records);
        }
        return result;
    }

    public static Map<Long, Long> loadBytesHistoricals(int networkType) {
        Map<Long, Long> result = null;
        try {
            String storedValue = ThroughputHistoryUtils.loadBytesPreference(SdkState.appContext, networkType);
            if (storedValue == null) {
                return null;
            }
            result = ThroughputHistoryUtils.parseBytesHistoricals(new JSONArray(storedValue));
        } catch (JSONException e) {
            Logger.log("TTQOSThrottlingDetectionSummary", "Error in loadTransceivedBytesData: " + e.getMessage());
        } catch (Exception e) {
            Logger.log("TTQOSThrottlingDetectionSummary", "Error in loadTransceivedBytesData: " + e.getMessage());
        }
        return result;
    }

    // Newest records first: keeps at most three times the configured count, then drops those older than the cutoff.
    public static void purgeTpHistoricals(long retentionMs, Map<Integer, List<TpRecord>> byType) {
        int maxRecords = SdkState.getCollector().tpHistoricalRecordCount * 3;
        for (int type : byType.keySet()) {
            if (byType.get(type) != null) {
                List<TpRecord> records = byType.get(type);
                if (records != null) {
                    Collections.reverse(records);
                    if (records.size() > maxRecords) {
                        // subList is a view of the reversed list, so removing from it also removes
                        // from the backing list.
                        records = records.subList(0, maxRecords);
                    }
                    for (int index = records.size() - 1; index >= 0; --index) {
                        TpRecord record = records.get(index);
                        // Record timestamps are in seconds and are converted to milliseconds, then
                        // moved to the start of their UTC day before comparing.
                        long recordTime = UtilityFunctions.toUtcDayStart(record.timestamp * 1000L);
                        if (recordTime < retentionMs) {
                            records.remove(index);
                        } else {
                            break;
                        }
                    }
                    Collections.reverse(records);
                    byType.put(type, records);
                }
            }
        }
        Context context = SdkState.appContext;
        SharedPreferences sharedPreferences = context.getSharedPreferences("TUTPHistoricalsV2", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        for (int type : byType.keySet()) {
            try {
                List<TpRecord> records = byType.get(type);
                JSONArray jsonArray = ThroughputHistoryUtils.toJsonTp(records);
                String key = String.valueOf(type);
                editor.putString(key, jsonArray.toString());
            } catch (JSONException e) {
                Logger.log("TTQOSThrottlingDetectionSummary", "Error in setTPHistoricalStringPreference: " + e.getMessage());
            } catch (Exception e) {
                Logger.log("TTQOSThrottlingDetectionSummary", "Error in setTPHistoricalStringPreference: " + e.getMessage());
            }
        }
        editor.commit();
    }

    public static void purgeOldHistoricals() {
        try {
            double ttThrottlingDetectionTimeout = SdkState.getCollector().throttlingDetectionDays;
            // Keeps 1.5 times the detection period, truncated to whole days. For example, 5 days
            // gives 7.
            int retentionDays = (int) (0.5 * ttThrottlingDetectionTimeout + ttThrottlingDetectionTimeout);
            long currentTime = System.currentTimeMillis();
            // The cutoff is anchored to the start of today in UTC, so it moves only once per day.
            long oldestAllowedTime = UtilityFunctions.toUtcDayStart(currentTime) - retentionDays * 86400000L;
            ThroughputHistoryUtils.purgeBytesHistoricals(oldestAllowedTime, ThroughputHistoryUtils.loadAllBytesHistoricals());
            ThroughputHistoryUtils.purgeTpHistoricals(oldestAllowedTime, ThroughputHistoryUtils.loadAllTpHistoricals());
        } catch (Exception e) {
            Logger.log("TTQOSThrottlingDetectionSummary", "Error purging old historicals " + e.getMessage());
        }
    }

}
