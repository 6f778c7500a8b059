package app.telemetry;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.cyleren.sdk.framework.SdkState;

import java.util.ArrayList;

/**
 * The timing and matching rules that decide whether a scheduled test may run now. Times are in
 * seconds. Test kinds: 1 passive insert, 2 server response test, 3 throughput test, 5 video test,
 * 6 QoS test on a connectivity change.
 */
public final class Telemetry {
    /**
     * Second of the last neighbour cell scan, kept in memory.
     */
    public static long lastNeighborScan = 0L;

    /**
     * True when the minimum delta for the kind has passed since its last run, or it never ran.
     */
    public static boolean isIntervalElapsed(Context context, long nowSeconds, int kind) {
        long lastRun = getLastInsertTime(context, kind);
        return lastRun <= 0L || nowSeconds - lastRun >= getMinDelta(kind);
    }

    /**
     * The configured minimum seconds between two runs of the kind, on the current network.
     */
    public static long getMinDelta(int kind) {
        ConfigurationContainer config = SdkState.getCollector();
        boolean wifi = UtilityFunctions.isWifi(SdkState.networkClass);
        switch (kind) {
            case 1:
                return config.minPassiveTestDelta;
            case 2:
                return config.minResponseTestDelta;
            case 3:
                return wifi ? config.minWiFiThroughputTestDelta : config.minCellularThroughputTestDelta;
            case 5:
                return wifi ? config.minVideoWiFiTestDelta : config.minVideoCellularTestDelta;
            case 6:
                return config.connectivityQoSTestDelta;
            default:
                return 0L;
        }
    }

    /**
     * Second of the last run of the kind: the stored test times (written by QosTestRunner and
     * MeasurementScheduler.VideoTask) for tests, the start of the newest QoS row for passive
     * inserts; 0 when none is known.
     */
    public static long getLastInsertTime(Context context, int kind) {
        boolean wifi = UtilityFunctions.isWifi(SdkState.networkClass);
        switch (kind) {
            case 1:
                return getLastQosStart();
            case 2:
                return getLastTestTime(context, wifi ? "last_sr_test_1" : "last_sr_test_2");
            case 3:
                return getLastTestTime(context, wifi ? "last_qos_test_1" : "last_qos_test_2");
            case 5:
                return getLastTestTime(context, wifi ? "last_vtest_wifi" : "last_vtest_cell");
            case 6:
                return getLastTestTime(context, "last_qostest_conn");
            default:
                return 0L;
        }
    }

    public static long getLastTestTime(Context context, String key) {
        return SdkPreferences.getLongPref(context, key);
    }

    static long getLastQosStart() {
        SQLiteDatabase database = SdkState.getDatabase();
        if (database == null) return 0L;
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("Select Q0 FROM " + DbTable.TNAT_DB_QOS.getTableName() + " ORDER BY _id DESC LIMIT 1", new String[0]);
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                return Long.parseLong(cursor.getString(0));
            }
        } catch (Exception e) {
            Logger.error("TNAT_DBTABLE_QoS", "Error retrieving start of last qos row", e);
        } finally {
            DatabaseUtils.closeQuietly(cursor);
        }
        return 0L;
    }

    /**
     * True for a connectivity change while QoS tests on connectivity change are off, or before
     * the connectivity QoS test delta has passed.
     */
    public static boolean isTriggerSuppressed(int trigger, long timestamp) {
        if (trigger == CollectionTrigger.ConnectionChange.getValue()) {
            return !SdkState.getCollector().qosTestOnConnectivityChangeEnabled ||
                    !isIntervalElapsed(SdkState.appContext, UtilityFunctions.millisToSeconds(timestamp), 6);
        }
        return false;
    }

    /**
     * True when secondaryCellTimeDelta has passed since the last neighbour scan; a true answer
     * counts as the new scan.
     */
    public static synchronized boolean isNeighborScanDue(Context context, long nowSeconds) {
        if (lastNeighborScan > 0L && nowSeconds - lastNeighborScan < SdkState.getCollector().secondaryCellTimeDelta) {
            return false;
        }
        lastNeighborScan = nowSeconds;
        return true;
    }

    /**
     * An empty or missing filter matches every network; otherwise the filter must hold the
     * current network type's or connection type's number.
     */
    public static boolean isNetworkMatch(ArrayList<Integer> filter, ConnectionType connectionType, NetworkType networkType) {
        if (filter == null || filter.isEmpty()) return true;
        return filter.contains(networkType.getRepNumber()) || filter.contains(connectionType.getRepNumber());
    }

    /**
     * Each empty or missing filter matches; otherwise the current MCC, MCC+MNC or Wi-Fi SSID must
     * be in it.
     */
    public static boolean isSignalMatch(ArrayList<String> mccFilter, ArrayList<String> mccmncFilter, ArrayList<String> ssidFilter) {
        Context context = SdkState.appContext;
        String mccmnc = "";
        if ((mccFilter != null && !mccFilter.isEmpty()) || (mccmncFilter != null && !mccmncFilter.isEmpty())) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String operator = tm == null ? null : tm.getNetworkOperator();
            mccmnc = operator == null ? "" : operator;
        }
        if (mccFilter != null && !mccFilter.isEmpty() &&
                !(mccmnc.length() >= 3 && mccFilter.contains(mccmnc.substring(0, 3)))) {
            return false;
        }
        if (mccmncFilter != null && !mccmncFilter.isEmpty() && !mccmncFilter.contains(mccmnc)) {
            return false;
        }
        if (ssidFilter != null && !ssidFilter.isEmpty()) {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wm == null) return false;
            return ssidFilter.contains(ConnectionInformation.getWifiSsid(context, wm.getConnectionInfo()));
        }
        return true;
    }
}
