package app.telemetry;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.TrafficStats;
import android.net.wifi.WifiInfo;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityNr;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoNr;
import android.telephony.CellInfoWcdma;
import android.telephony.TelephonyManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cyleren.sdk.framework.SdkState;

import java.util.List;

/**
 * Follows the device's connection. On every system connectivity change it takes a snapshot of the
 * active connection and hands it to the SDK as the local "tusdk_7" broadcast, which
 * AutomatedCollection's connectivity receiver turns back into a ResultRecord. The identity of the
 * last recorded connection is kept here and published to SdkState, where the signal readers take
 * it from.
 */
public final class ConnectivityTracker {
    private static final String TAG = "TUConnectivityTracker";

    public static boolean registered = false;
    public static boolean locationRestricted = false;
    public static BroadcastReceiver receiver;
    public static ConnectionType lastType = ConnectionType.UNKNOWN;
    public static String lastTac = "-16384";
    public static long lastTimestamp = -32768;
    public static int networkType = NetworkType.UNKNOWN.getRepNumber();
    public static long cellId = -16384;
    public static int areaCode = -16384;
    public static int signalStrength = -16384;
    public static int signalQuality = -16384;
    public static int timingAdvance = -16384;
    public static int asuLevel = -16384;
    public static int signalLevel = -16384;
    public static int signalToNoise = -16384;
    public static int wifiSecurity = -16384;

    /**
     * Registers the receiver for system connectivity changes once. With the location restriction
     * set, snapshots leave out the identifiers that locate the device (cell and Wi-Fi ids).
     */
    public static void register(Context context, boolean restricted) {
        locationRestricted = restricted;
        if (registered) {
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                try {
                    Context appContext = ctx.getApplicationContext();
                    record(appContext, snapshot(appContext, System.currentTimeMillis(),
                            ConnectionInformation.getActiveConnectionType(appContext)));
                } catch (Exception e) {
                    Logger.error(TAG, "Error handling connectivity change", e);
                }
            }
        };
        ThreadPool.ensureHandler();
        UtilityFunctions.registerReceiverCompat(context, receiver,
                new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"), ThreadPool.handler);
        registered = true;
        // The current connection is recorded at once, as the sticky connectivity broadcast does
        // where the system keeps one; a repeated record finds the same connection and adds no row.
        record(context, snapshot(context, System.currentTimeMillis(), ConnectionInformation.getActiveConnectionType(context)));
    }

    /**
     * The active connection at the given time: its type, radio technology, operator, cell or
     * Wi-Fi identity and byte counters. Values that cannot be read stay -16384.
     */
    public static ResultRecord snapshot(Context context, long timestamp, ConnectionType type) {
        int radioType = NetworkType.UNKNOWN.getRepNumber();
        String operator = "-16384";
        String networkOperator = "-16384";
        String mcc = "-16384";
        String mnc = "-16384";
        long cell = -16384;
        int area = -16384;
        String ssid = "-16384";
        String bssid = "-16384";
        int wifiSignal = -16384;
        int standard = -16384;
        int security = -16384;
        long rx = -16384;
        long tx = -16384;
        // The serving cell's identity as isConnectionTheSame reads it back (TC18..TC24, TC32).
        CellSnapshot serving = new CellSnapshot(mcc, mnc, NetworkType.UNKNOWN);
        try {
            if (UtilityFunctions.isWifi(type)) {
                WifiInfo info = WifiHelper.getInstance(context).getConnectionInfo();
                if (info != null) {
                    wifiSignal = info.getRssi();
                    standard = ConnectionInformation.getWifiStandard(context, info);
                    security = ConnectionInformation.getWifiSecurityType(info);
                    if (!locationRestricted) {
                        ssid = ConnectionInformation.getWifiSsid(context, info);
                        bssid = ConnectionInformation.getWifiBssid(context, info);
                    }
                }
                rx = TrafficStats.getTotalRxBytes();
                tx = TrafficStats.getTotalTxBytes();
            } else if (UtilityFunctions.isMobile(type)) {
                TelephonyManager tm = AppServices.getInstance().getTelephonyManager();
                SimConfig simConfig = SdkPreferences.getConfigHolder(context).simConfig;
                radioType = ConnectionInformation.getDataNetworkType(context, tm);
                operator = ConnectionInformation.getOperatorName(context, tm, simConfig);
                mcc = simConfig.mcc;
                mnc = simConfig.mnc;
                networkOperator = tm.getNetworkOperator();
                if (!locationRestricted && UtilityFunctions.isLocationPermitted(context, true)) {
                    List<CellInfo> cells = ConnectionInformation.getAllCellInfo(context, tm);
                    long[] identity = registeredCell(cells);
                    cell = identity[0];
                    area = (int) identity[1];
                    NetworkType networkType = NetworkType.fromTypeCode(radioType);
                    String[] mccMnc = ConnectionInformation.getMccMnc(tm, true, networkType, false, null);
                    serving = ConnectionInformation.buildCellInfo(cells, tm, ConnectionInformation.createTelephonyHolder(context),
                            true, mccMnc[0], mccMnc[1], networkType, 0, 1);
                }
                security = ConnectionInformation.getMeteredState(context, type);
                rx = TrafficStats.getMobileRxBytes();
                tx = TrafficStats.getMobileTxBytes();
            }
        } catch (Exception e) {
            Logger.error(TAG, "Error reading the active connection", e);
        }
        return new ResultRecord(type, radioType, operator, timestamp, cell, area, ssid, bssid, rx, tx, mcc, mnc,
                -16384, serving.pci, serving.arfcn, wifiSignal, serving.bsic, serving.psc, serving.bandwidth, serving.cpid, networkOperator, "-16384",
                -16384, standard, -16384, "[]", "[]", security, "[]", "-16384", "[]", -16384, "[]", -16384,
                -16384, -16384, "[]", -16384);
    }

    /**
     * Cell id and area code of the first registered cell; -16384 for both when none is found.
     */
    public static long[] registeredCell(List<CellInfo> cells) {
        if (cells != null) {
            for (CellInfo info : cells) {
                if (!info.isRegistered()) {
                    continue;
                }
                if (info instanceof CellInfoLte) {
                    CellIdentityLte id = ((CellInfoLte) info).getCellIdentity();
                    return new long[]{id.getCi(), id.getTac()};
                } else if (info instanceof CellInfoNr) {
                    CellIdentityNr id = (CellIdentityNr) ((CellInfoNr) info).getCellIdentity();
                    return new long[]{id.getNci(), id.getTac()};
                } else if (info instanceof CellInfoWcdma) {
                    CellIdentityWcdma id = ((CellInfoWcdma) info).getCellIdentity();
                    return new long[]{id.getCid(), id.getLac()};
                } else if (info instanceof CellInfoGsm) {
                    CellIdentityGsm id = ((CellInfoGsm) info).getCellIdentity();
                    return new long[]{id.getCid(), id.getLac()};
                }
            }
        }
        return new long[]{-16384, -16384};
    }

    /**
     * Sends the record as the local "tusdk_7" broadcast, one extra per field.
     */
    public static void record(Context context, ResultRecord r) {
        Intent intent = new Intent("tusdk_7");
        intent.putExtra("tusdk_8", r.connectionType.getRepNumber());
        intent.putExtra("tusdk_29", r.networkType);
        intent.putExtra("tusdk_32", r.operatorName);
        intent.putExtra("tusdk_9", r.timestamp);
        intent.putExtra("tusdk_23", r.cellId);
        intent.putExtra("tusdk_22", r.areaCode);
        intent.putExtra("tusdk_20", r.ssid);
        intent.putExtra("tusdk_28", r.bssid);
        intent.putExtra("tusdk_21", r.rxBytes);
        intent.putExtra("tusdk_16", r.txBytes);
        intent.putExtra("tusdk_25", r.mcc);
        intent.putExtra("tusdk_24", r.mnc);
        intent.putExtra("tusdk_30", r.simSlot);
        intent.putExtra("tusdk_27", r.signalStrength);
        intent.putExtra("tusdk_26", r.signalLevel);
        intent.putExtra("tusdk_31", r.wifiSignal);
        intent.putExtra("tusdk_17", r.asuLevel);
        intent.putExtra("tusdk_18", r.signalQuality);
        intent.putExtra("tusdk_19", r.signalToNoise);
        intent.putExtra("tusdk_33", r.timingAdvance);
        intent.putExtra("tusdk_35", r.networkOperator);
        intent.putExtra("tusdk_36", r.simOperator);
        intent.putExtra("tusdk_34", r.roamingState);
        intent.putExtra("tusdk_37", r.wifiStandard);
        intent.putExtra("tusdk_38", r.permissionState);
        intent.putExtra("tusdk_51", r.neighborCells);
        intent.putExtra("tusdk_52", r.bands);
        intent.putExtra("tusdk_50", r.wifiSecurity);
        intent.putExtra("tusdk_53", r.channels);
        intent.putExtra("tusdk_54", r.wifiCapabilities);
        intent.putExtra("tusdk_55", r.subscriptions);
        intent.putExtra("tusdk_56", r.dualSimState);
        intent.putExtra("tusdk_57", r.simSlots);
        intent.putExtra("tusdk_58", r.wifiBand);
        intent.putExtra("tusdk_59", r.carrierAggregation);
        intent.putExtra("tusdk_60", r.volteState);
        intent.putExtra("tusdk_61", r.activeSims);
        intent.putExtra("tusdk_62", r.nrState);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Keeps the identity of the connection just recorded.
     */
    public static void update(int radioType, long cell, int area, int strength, int quality, int advance, int asu,
            int level, int snr, int security) {
        networkType = radioType;
        cellId = cell;
        areaCode = area;
        signalStrength = strength;
        signalQuality = quality;
        timingAdvance = advance;
        asuLevel = asu;
        signalLevel = level;
        signalToNoise = snr;
        wifiSecurity = security;
    }

    /**
     * Clears the kept identity back to "not set".
     */
    public static void reset() {
        update(NetworkType.UNKNOWN.getRepNumber(), -16384, -16384, -16384, -16384, -16384, -16384, -16384, -16384,
                -16384);
    }

    /**
     * Makes the kept connection the SDK's current one: its type, radio technology, cell id, area
     * code and network operator code, as the passive and signal readers take them from SdkState.
     */
    public static void publish() {
        SdkState.networkClass = lastType;
        SdkState.networkMode = NetworkType.fromTypeCode(networkType);
        SdkState.lastSignalTime = cellId;
        SdkState.lastCellTime = areaCode;
        SdkState.lastCarrierCode = lastTac;
    }
}
