/*
 * Writes telemetry records into the local database: connection rows, a capped list of Wi-Fi scans,
 * a device profile, QoS measurement rows with their cell records, and video rows, each through
 * TnDatabaseHelper.runOperation, whose -1 and -2 results count as failures (-2 is logged as a
 * version mismatch). QoS rows go through insertQosRow, which fills in device state and either
 * calls insertQos itself or hands a QosDbInsertTask to the shared executor; insertQos then runs
 * computeDeltas, insertSciRecords and updateBytesHistory. computeDeltas reads the byte counters
 * kept in SdkState, and insertQos overwrites them only after a successful insert, so each row's
 * deltas are taken against the previous stored row. Three static locks serialize connection
 * inserts, QoS row preparation and QoS inserts; on its direct path insertQosRow holds qosRowLock
 * while insertQos takes qosLock. Daily byte totals and throughput history are kept as JSON strings
 * in shared preferences, one entry per adjusted network type.
 */
package app.telemetry;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.wifi.ScanResult;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;
import android.telephony.euicc.EuiccManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.cyleren.sdk.framework.LightSensorReader;
import com.cyleren.sdk.framework.MeasurementScheduler;
import com.cyleren.sdk.framework.ResultReporter;
import com.cyleren.sdk.framework.SdkState;
import com.cyleren.sdk.framework.TestResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

// Helper class that holds the DB insert functions.
public final class InsertDataHelper
{
    /**
     * Held for the whole of insertConnection, so two connection inserts never overlap.
     */
    public static final Object connectionLock = new Object();
    /**
     * Held by insertQosRow while it reads device state, rewrites the Wi-Fi parameters and, for
     * rows with armId other than 1, runs the insert.
     */
    public static final Object qosRowLock = new Object();
    /**
     * Held by insertQos across its checks, the insert and the SdkState counter updates that
     * follow, so those updates stay in step with the rows actually stored.
     */
    public static final Object qosLock = new Object();

    /**
     * Returns a Bundle with "Success" and "CONN_ID"; on a thrown exception or a -1 or -2 result,
     * "Success" is false, and "CONN_ID" keeps -1 when the call throws but holds -2 on a version
     * mismatch.
     */
    public static Bundle insertConnection(ResultRecord res) {
        Bundle returnBundle;
        synchronized (connectionLock) {
            returnBundle = new Bundle();
            boolean res2;
            int id = -1;
            try {
                long resultId = TnDatabaseHelper.runOperation(ConnectionTable.toContentValues(res), ConnectionTable.CONNECTION_TABLE, "CTable", null, 1, null, null);
                // The long row id is narrowed to int, and that int is what callers receive as
                // "CONN_ID".
                id = (int) resultId;
                if (id == -1 || id == -2) {
                    if (id == -2) {
                        Logger.errorDetail("InsertDataHelper", "*** DB INSERT DONE: FAILED  DB UPGRADE***", "VERSION MISMATCH");
                    }
                    res2 = false;
                } else {
                    res2 = true;
                }
            } catch (Exception ex) {
                Logger.logException("InsertDataHelper", "Could not insert Connection DB items", ex);
                res2 = false;
            }
            returnBundle.putBoolean("Success", res2);
            returnBundle.putInt("CONN_ID", id);
        }
        return returnBundle;
    }

    /**
     * Sets result.firstTxTime and result.firstRxTime to the growth of bytesSent and bytesReceived
     * since the last stored QoS row, or to a marker value when no delta can be computed; insertQos
     * must call it before it overwrites the SdkState counters.
     */
    public static void computeDeltas(MeasurementResult result) {
        // Only the first element, the connection type of the row's connection, is used here.
        int[] ctTypes = ConnectionTable.getLastConnectionTypes(result.connectionId);
        int ctType = ctTypes[0];
        long ftann = -32768;
        long ftnaf = -32768;
        // Deltas apply only to the current connection, or to the one just before it when the
        // trigger is ConnectionEnd. With currentState 7, a ConnectionEnd row for connection 6
        // passes, while any row for connection 5 gets -32768 in both fields.
        if (result.connectionId != SdkState.currentState && (result.retryCount != CollectionTrigger.ConnectionEnd.getValue() || result.connectionId != SdkState.currentState - 1)) {
            result.firstTxTime = ftnaf;
            result.firstRxTime = ftann;
            return;
        }
        // A connection that is neither Wi-Fi nor mobile gets -16384 in both fields instead of a
        // delta.
        if (!(UtilityFunctions.isWifi(ConnectionType.fromRepNumber(ctType))) && !(UtilityFunctions.isMobile(ConnectionType.fromRepNumber(ctType)))) {
            ftann = -16384;
            ftnaf = -16384;
            result.firstTxTime = ftnaf;
            result.firstRxTime = ftann;
            return;
        }
        long lastDownloadMs = SdkState.lastDownloadMs;
        long i = result.bytesReceived;
        // A missing or zero stored value or current count gives -32768; otherwise the delta is the
        // difference, e.g. 1500 now and 1000 stored gives 500.
        if (!(lastDownloadMs > 0L) || !(i > 0L)) {
            ftann = -32768;
        } else {
            ftann = i - lastDownloadMs;
        }
        // A counter that went down, e.g. 800 now against 1000 stored, would give a negative delta,
        // so it becomes -32768 instead.
        if (ftann < 0L) {
            ftann = -32768;
        }
        long j = SdkState.lastUploadMs;
        long k = result.bytesSent;
        if (!(j > 0L) || !(k > 0L)) {
            ftnaf = -32768;
        } else {
            ftnaf = k - j;
        }
        if (ftnaf < 0L) {
            ftnaf = -32768;
        }
        result.firstTxTime = ftnaf;
        result.firstRxTime = ftann;
    }

    /**
     * Returns true when the bundle holds at least one scan and no exception is thrown; the result
     * of the database call itself is not checked, and a null or empty scan list returns false.
     */
    public static boolean insertWifiScans(final Bundle wifiData) {
        boolean result = false;
        try {
            final ArrayList<ScanResult> scans = wifiData.getParcelableArrayList("tusdk_41");
            String tag;
            if (scans != null && scans.size() != 0) {
                // Only the first ten scans in list order are stored; with 25 scans, loopMax is 10,
                // and with 4 scans, all 4.
                final int maxScans = 10;
                final int count = scans.size();
                int loopMax = count >= maxScans ? maxScans : count;
                // The sample time, tag, scan count and range are read once and written into every
                // row of this batch.
                long sampleTime = wifiData.getLong("tusdk_43");
                tag = wifiData.getString("tusdk_42");
                int scanCount = wifiData.getInt("tusdk_39");
                int maxRange = wifiData.getInt("tusdk_40");
                final ArrayList scanValues = new ArrayList<>();
                for (int i = 0; i < loopMax; i++) {
                    final ScanResult scan = scans.get(i);
                    // channelWidth exists on ScanResult only from API 23 and getWifiStandard only
                    // from API 30, so older devices store the NOT_PERFORMED value for each.
                    final int channelWidth = Build.VERSION.SDK_INT < 23 ? WifiChannelWidth.NOT_PERFORMED.getValue() : WifiChannelWidth.fromCode(scan.channelWidth).getValue();
                    final int wifiStandard = Build.VERSION.SDK_INT < 30 ? WifiStandard.NOT_PERFORMED.getValue() : WifiStandard.fromCode(scan.getWifiStandard()).getValue();
                    final String informationElementsString = ConnectionInformation.getWifiInformationElements(scan);
                    scanValues.add(WifiInfoCodec.toContentValues(sampleTime, scan.BSSID, scan.SSID, scan.level, scan.frequency,
                            tag, scan.capabilities, scanCount, maxRange,
                            channelWidth, wifiStandard, informationElementsString));
                }
                // All rows go to the database in one runOperation call with the list as its last
                // argument, rather than one call per scan.
                if (scanValues.size() > 0) {
                    TnDatabaseHelper.runOperation(null, WifiInfoCodec.COLUMNS,
                            "TNAT_DBTABLE_WifiVisibility", null,
                            5, null, scanValues);
                }
                result = true;
            }
        } catch (Exception ex) {
            Logger.logException("InsertDataHelper", "Could not insert Wifi items into DB", ex);
        }
        return result;
    }

    /**
     * Collects device, host app, SIM, radio and Wi-Fi capability details and inserts them as one
     * device row; each probe has its own fallback value, so a failed probe changes only its field,
     * and the method returns true only when the insert returns an id other than -1 or -2.
     */
    public static boolean insertDeviceInfo(final String trigger, final long time)
    {
        Logger.info("InsertDataHelper", "*** Requesting DEVICE Insertion ***");
        boolean isSuccess = false;
        // Recorded before any probe runs, so it is updated even when the insert later fails.
        SdkState.lastSrTime = time;
        // Device details
        String serial = DeviceInfo2.getSerial();
        String imei = DeviceInfo2.getImei();
        long starttime = time;

        final Context ctx = SdkState.appContext;
        // Fallback used when the window service or display is missing or the lookup throws.
        String screenRes = Defaults.fill(2, "-32768");
        try {
            final WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                final Display display = wm.getDefaultDisplay();
                if (display != null) {
                    final DisplayMetrics metrics = new DisplayMetrics();
                    display.getMetrics(metrics);
                    final Point point = new Point();
                    // getRealSize gives the full display size; the larger side is written first,
                    // so 1080 by 2400 in either orientation gives "[2400,1080]".
                    display.getRealSize(point);
                    int width = point.x;
                    int height = point.y;
                    int max = Math.max(width, height);
                    width = point.x;
                    height = point.y;
                    int min = Math.min(width, height);
                    // A non-positive side is written as -32768, e.g. "[-32768,-32768]" for a 0 by
                    // 0 size.
                    if (max <= 0) {
                        max = -32768;
                    }
                    if (min <= 0) {
                        min = -32768;
                    }
                    screenRes = "[" + max + "," + min + "]";
                }
            }
        } catch (Exception e) {
            int low = LogLevel.WARNING.low;
            ErrorLogger.logError(e, MessageBuilder.start("getScreenResolution failed: "), low, "TUUtilityFunctions", e);
        }

        long memTotal;
        long memAvail;
        String appPackage = "";
        String appName;
        try {
            // If any lookup here throws, memory values fall back to 0 and the app name to "", and
            // appPackage keeps "" because it is assigned last.
            memTotal = DeviceStats.getMemoryInfo(SdkState.appContext).getLong("MEMORY_TOTAL");
            memAvail = DeviceStats.getStorageInfo(SdkState.appContext)[0];
            final Context appCtx = SdkState.appContext;
            // Resolve the host package name once and cache it
            if (HostAppInfo.packageName.equals(HostAppInfo.DEFAULT_VALUE)) {
                String packageName = appCtx.getPackageName();
                HostAppInfo.packageName = packageName;
                // A null or empty package name restores DEFAULT_VALUE, so the next call asks the
                // context again instead of caching an empty value.
                if (packageName == null || packageName.equals("")) {
                    HostAppInfo.packageName = HostAppInfo.DEFAULT_VALUE;
                }
            }
            String hostPackage = HostAppInfo.packageName;
            appName = HostAppInfo.getAppName(SdkState.appContext);
            appPackage = hostPackage;
        } catch (Exception ex) {
            Logger.logException("InsertDataHelper", "Error getting Dev memory or host app info.", ex);
            appName = "";
            memTotal = 0L;
            memAvail = 0L;
        }

        SimConfig simConfig = SdkPreferences.getConfigHolder(SdkState.appContext).simConfig;

        int cores = DeviceInfo2.getCoreCount(SdkState.appContext);
        String installerPackage = UtilityFunctions.getInstallerPackage(SdkState.appContext);
        int activeSubCount = SdkPreferences.getConfigHolder(SdkState.appContext).activeSubCount;
        final SubscriptionInfo2 configHolder = SdkPreferences.getConfigHolder(SdkState.appContext);
        String activeSubscriptions;
        // Falls back to "[]" when the stored count is -32768 or no subscription string is stored.
        if (configHolder.activeSubCount == -32768 || (activeSubscriptions = configHolder.activeSubscriptions) == null) {
            activeSubscriptions = "[]";
        }

        final Context prefsCtx = SdkState.appContext;
        String storedInstallTime = null;
        try {
            storedInstallTime = SdkPreferences.getStringPref(prefsCtx, SdkPreferences.getMultiSdkPrefsName(prefsCtx), "com.default.SDK_INSTALL_TIME");
        } catch (Exception e) {
            Logger.warn("y9", MessageBuilder.start("Error getting SDK Install time: ").append(e.getMessage()).toString());
        }
        // A missing preference gives 0, which becomes -32768 below.
        long sdkInstallTime = storedInstallTime == null ? 0L : Long.valueOf(storedInstallTime);
        if (sdkInstallTime <= 0L) {
            sdkInstallTime = -32768;
        } else {
            // Round the install time down to the configured granularity
            final long granularity = SdkState.getCollector().installTimeGranularity;
            if (granularity > 0L) {
                // Integer division floors to a multiple of the granularity, e.g. 1234567 with
                // granularity 1000 gives 1234000; a value below the granularity, such as 500,
                // floors to 0 and is then written as -32768.
                sdkInstallTime = sdkInstallTime / granularity * granularity;
            }
            if (sdkInstallTime == 0L) sdkInstallTime = -32768;
        }
        String userAgent = System.getProperty("http.agent");
        String sdkRegion = SdkState.getCollector().sdkRegion;

        // The device key is cached, then read from preferences, and created once if still missing
        final Context keyCtx = SdkState.appContext;
        // The assignments inside the condition fill cachedKey from preferences, and if that read
        // is also null, create a key, cache it and store it, so a key is created only while none
        // is stored.
        if (SdkPreferences.cachedKey == null
                && (SdkPreferences.cachedKey = SdkPreferences.getStringPref(keyCtx, null, "dev_config_0")) == null) {
            SdkPreferences.setStringPref(keyCtx, null, "dev_config_0", SdkPreferences.cachedKey = DeviceInfo2.createDeviceKey());
        }
        String deployKey = SdkPreferences.cachedKey;

        final Context tacCtx = SdkState.appContext;
        String tac;
        try {
            // getTypeAllocationCode exists only from API 29, so API 28 and below store "-16384"; a
            // null result or any exception stores "-32768".
            if (Build.VERSION.SDK_INT <= 28) {
                tac = "-16384";
            } else {
                TelephonyManager telephonyManager = tacCtx.getSystemService(TelephonyManager.class);
                // With more than one active subscription, the TAC is read for the slot of the
                // configured SIM rather than the default one.
                if (SdkPreferences.getConfigHolder(tacCtx).activeSubCount > 1) {
                    tac = telephonyManager.getTypeAllocationCode(SdkPreferences.getConfigHolder(tacCtx).simConfig.slotId);
                } else {
                    tac = telephonyManager.getTypeAllocationCode();
                }
                if (tac == null) {
                    tac = "-32768";
                }
            }
        } catch (Exception e) {
            Diagnostics.logMessage(LogLevel.WARNING.low, "TUDeviceInfo", "Getting TAC has failed", e);
            tac = "-32768";
        }

        WifiHelper m = WifiHelper.getInstance(SdkState.appContext);
        // Stays NOT_PERFORMED below API 30, when the helper is null, and when the probe throws
        // ProbeException; UNKNOWN is used only when no WifiManager is attached.
        int deviceSupports6Ghz = SupportState.NOT_PERFORMED.getValue();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (m == null) {
                Diagnostics.logMessage(LogLevel.WARNING.low, "TUDeviceInfo", "Null TUWifiManager passed to getDeviceSupports6Ghz", null);
            } else {
                if (!m.hasWifiManager()) {
                    Diagnostics.logMessage(LogLevel.WARNING.low, "TUDeviceInfo", "TUWifiManager has no attached WifiManager in getDeviceSupports6Ghz", null);
                    deviceSupports6Ghz = SupportState.UNKNOWN.getValue();
                } else {
                    try {
                        if (m.supports6Ghz()) {
                            deviceSupports6Ghz = SupportState.SUPPORTED.getValue();
                        } else {
                            deviceSupports6Ghz = SupportState.UNSUPPORTED.getValue();
                        }
                    } catch (ProbeException ex) {
                        Diagnostics.logMessage(LogLevel.WARNING.high, "TUDeviceInfo", MessageBuilder.start("TUWifiManagerException during getDeviceSupports6Ghz: ").append(ex.getMessage()).toString(), ex);
                    }
                }
            }
        }

        String socManufacturer;
        String socModel;
        // Build.SOC_MANUFACTURER and Build.SOC_MODEL exist only from API 31, the first level above
        // R; older levels store "-16384".
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R){
            socManufacturer = Build.SOC_MANUFACTURER;
            socModel = Build.SOC_MODEL;
        } else {
            socManufacturer = "-16384";
            socModel = "-16384";
        }

        String deviceSupportedbands;

        // The band list is always a four-element string: NOT_PERFORMED in each slot when the
        // helper is null, ERROR in each slot when no WifiManager is attached or the probe throws,
        // otherwise whatever getSupportedBands returns.
        if (m == null) {
            Diagnostics.logMessage(LogLevel.WARNING.low, "TUDeviceInfo", "Null TUWifiManager passed to getDeviceWifiBandsSupported", null);
            deviceSupportedbands = String.format("[%d,%d,%d,%d]",
                    WifiBandSupport.NOT_PERFORMED.getValue(),
                    WifiBandSupport.NOT_PERFORMED.getValue(),
                    WifiBandSupport.NOT_PERFORMED.getValue(),
                    WifiBandSupport.NOT_PERFORMED.getValue());
        } else {
            if (!m.hasWifiManager()) {
                Diagnostics.logMessage(LogLevel.WARNING.low, "TUDeviceInfo", "TUWifiManager has no attached WifiManager in getDeviceWifiBandsSupported", null);
                deviceSupportedbands = String.format("[%d,%d,%d,%d]",
                        WifiBandSupport.ERROR.getValue(),
                        WifiBandSupport.ERROR.getValue(),
                        WifiBandSupport.ERROR.getValue(),
                        WifiBandSupport.ERROR.getValue());
            } else {
                try {
                    deviceSupportedbands = m.getSupportedBands();
                } catch (ProbeException ex) {
                    Diagnostics.logMessage(LogLevel.WARNING.high, "TUDeviceInfo", MessageBuilder.start("TUWifiManagerException during getDeviceWifiBandsSupported: ").append(ex.getMessage()).toString(), ex);
                    deviceSupportedbands = String.format("[%d,%d,%d,%d]",
                            WifiBandSupport.ERROR.getValue(),
                            WifiBandSupport.ERROR.getValue(),
                            WifiBandSupport.ERROR.getValue(),
                            WifiBandSupport.ERROR.getValue());
                }
            }
        }

        String exoVersion = UtilityFunctions.getExoPlayerVersion();

        int deviceSupportsESIM;
        final Context esimCtx = SdkState.appContext;
        if (esimCtx == null) {
            Diagnostics.logMessage(LogLevel.WARNING.low, "TUDeviceInfo", "Null Context passed to getDeviceSupportsESIM", null);
            deviceSupportsESIM = CheckState.NOT_PERFORMED.getValue();
        }
        else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            deviceSupportsESIM = CheckState.NOT_PERFORMED.getValue();
        }
        else {
            try {
                EuiccManager euiccManager = (EuiccManager) esimCtx.getSystemService(Context.EUICC_SERVICE);
                if (euiccManager == null) {
                    deviceSupportsESIM = CheckState.UNKNOWN.getValue();
                }
                else {
                    // A manager that returns no eUICC info counts as NOT_ACTIVE; any exception
                    // from the service lookup or the query counts as ERROR.
                    if (euiccManager.getEuiccInfo() == null) deviceSupportsESIM = CheckState.NOT_ACTIVE.getValue();
                    else deviceSupportsESIM = CheckState.ACTIVE.getValue();
                }
            }
            catch (Exception e) {
                Diagnostics.logException("TUDeviceInfo", e, "getMobileDataAllowed");
                deviceSupportsESIM = CheckState.ERROR.getValue();
            }
        }

        final Context shim_ctx = SdkState.appContext;
        int locationPermission;
        // Fine location is checked first, so an app holding both permissions reports
        // FINE_ACCURACY; holding neither reports the ERROR value.
        if (UtilityFunctions.checkCallingPermission(shim_ctx, "android.permission.ACCESS_FINE_LOCATION")) {
            locationPermission = LocationAccuracy.FINE_ACCURACY.getValue();
        } else if (UtilityFunctions.checkCallingPermission(shim_ctx, "android.permission.ACCESS_COARSE_LOCATION")) {
            locationPermission = LocationAccuracy.COARSE_ACCURACY.getValue();
        } else {
            locationPermission = LocationAccuracy.ERROR.getValue();
        }

        String buildBoard = DeviceInfo2.getBuildDetail("BOARD");
        String buildBrand = DeviceInfo2.getBuildDetail("BRAND");
        String buildHardwareId = DeviceInfo2.getBuildDetail("HARDWARE_ID");
        String buildHost = DeviceInfo2.getBuildDetail("HOST");

        String firmwareRevision;
        // The labelled block lets a non-null radio version break out past the fallback, while a
        // null version or a thrown exception falls through to Defaults.fill(1, "-32768").
        radioVersion:
        {
            try {
                String bundledFwRevision = Build.getRadioVersion();
                if (bundledFwRevision != null)
                {
                    // The comma-separated radio version is split and passed to arrayToString, e.g.
                    // "a,b" becomes the two elements "a" and "b".
                    firmwareRevision = UtilityFunctions.arrayToString(bundledFwRevision.split(","));
                    break radioVersion;
                }
            }
            catch (Exception e)
            {
                int low = LogLevel.WARNING.low;
                ErrorLogger.logError(e, MessageBuilder.start("Error getting device radio version "), low, "TUDeviceInfo", e);
            }
            firmwareRevision = Defaults.fill(1, "-32768");
        }

        String targetSdkVersion = String.valueOf(UtilityFunctions.getTargetSdkVersion(SdkState.appContext));

        int networkSlicingConfig;
        // The slicing capability query needs API 31 (S); older devices store NOT_PERFORMED.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S)
        {
            networkSlicingConfig = CheckResult.NOT_PERFORMED.getValue();
        }
        else
        {
            // ServiceException from getting the TelephonyManager and any exception from the query
            // itself both lead to ERROR; the second catch also logs the failure.
            TelephonyManager deviceTM = null;
            try {
                deviceTM = AppServices.getInstance().getTelephonyManager();
                try {
                    networkSlicingConfig = deviceTM.isRadioInterfaceCapabilitySupported("CAPABILITY_SLICING_CONFIG_SUPPORTED")
                            ? CheckResult.YES.getValue() : CheckResult.NO.getValue();
                } catch (Exception e) {
                    int low = LogLevel.WARNING.low;
                    ErrorLogger.logError(e, MessageBuilder.start("Error getting slicing supported "), low, "TUDeviceInfo", e);
                    networkSlicingConfig = CheckResult.ERROR.getValue();
                }
            } catch (ServiceException e) {
                networkSlicingConfig = CheckResult.ERROR.getValue();
            }
        }

        int deviceTypeCode;
        TelephonyManager deviceTM = null;
        try {
            deviceTM = AppServices.getInstance().getTelephonyManager();

            try {
                int rawPhoneType = deviceTM.getPhoneType();
                // Maps the four TelephonyManager phone-type constants to PhoneType values; any
                // other value maps to UNKNOWN.
                switch (rawPhoneType) {
                    case TelephonyManager.PHONE_TYPE_NONE:
                        deviceTypeCode = PhoneType.PHONE_TYPE_NONE.getValue();
                        break;
                    case TelephonyManager.PHONE_TYPE_GSM:
                        deviceTypeCode = PhoneType.PHONE_TYPE_GSM.getValue();
                        break;
                    case TelephonyManager.PHONE_TYPE_CDMA:
                        deviceTypeCode = PhoneType.PHONE_TYPE_CDMA.getValue();
                        break;
                    case TelephonyManager.PHONE_TYPE_SIP:
                        deviceTypeCode = PhoneType.PHONE_TYPE_SIP.getValue();
                        break;
                    default:
                        deviceTypeCode = PhoneType.UNKNOWN.getValue();
                }
            }
            catch (Exception e) {
                int low = LogLevel.WARNING.low;
                ErrorLogger.logError(e, MessageBuilder.start("Error getting phone type "), low, "TUDeviceInfo", e);
                deviceTypeCode = PhoneType.ERROR.getValue();
            }
        } catch (ServiceException e) {
            deviceTypeCode = PhoneType.ERROR.getValue();
        }

        // TD54 holds the device config revision that AutomatedCollection.archiveIfNeeded compares.
        String carrierCode = SdkState.lastDevConfig;

        // A null simSerial or apn makes replaceAll throw, and the catch below then skips the
        // insert and returns false.
        try {
            String manufacturer = Build.MANUFACTURER;
            String modelNumber = Build.MODEL;
            String devId = DeviceInfo2.getDeviceId(SdkState.appContext);
            // starttime is passed for two columns, so both hold the same timestamp; commas in the
            // SIM serial and APN become underscores, e.g. "a,b" is stored as "a_b".
            long resultId = TnDatabaseHelper.runOperation(DeviceTable.buildDeviceValues(trigger, devId, starttime, starttime, screenRes, memTotal, memAvail, appPackage, appName, serial, imei, simConfig.operatorName, simConfig.mcc, simConfig.mnc, cores, installerPackage, activeSubCount, activeSubscriptions, sdkInstallTime, userAgent, sdkRegion, deployKey, simConfig.groupIdPrimary, simConfig.groupIdSecondary, simConfig.simType, simConfig.subscriberId, simConfig.dataRoaming, simConfig.simSerial.replaceAll(",", "_"), simConfig.apn.replaceAll(",", "_"), tac, deviceSupports6Ghz, socManufacturer, socModel, deviceSupportedbands, exoVersion, deviceSupportsESIM, locationPermission, buildBoard, buildBrand, buildHardwareId, buildHost, firmwareRevision, targetSdkVersion, networkSlicingConfig, deviceTypeCode, carrierCode),
                    DeviceTable.TABLE_NAME, "TNAT_DBTABLE_Device", null, 1, null, null);
            if (resultId == -1) {
                Logger.warn("InsertDataHelper", "*** DB INSERT DONE: FAILED ***");
            } else if (resultId == -2) {
                Logger.errorDetail("InsertDataHelper", "*** DB INSERT DONE: FAILED  DB UPGRADE***", "VERSION MISMATCH");
            } else {
                Logger.info("InsertDataHelper", "*** DB INSERT DONE: SUCCESS ***");
                isSuccess = true;
            }
        } catch (Exception ex) {
            Logger.logException("InsertDataHelper", "*** DB INSERT DONE: #2 :FAILED ***", ex);
        }
        return isSuccess;
    }

    // Fills in the device state of a QoS row, then inserts it directly or hands it to the shared executor
    public static boolean insertQosRow(MeasurementResult result, final List<CellInfo> cellList, TelephonySnapshot telephonySnapshot) {
        synchronized (qosRowLock) {
            // Nothing is inserted and false is returned when canExport rejects this row's trigger.
            if (DatabaseUtils.canExport(CollectionTrigger.fromValue(result.retryCount), SdkState.appContext)) {
                try {
                    final BaseBundle memStats = DeviceStats.getMemoryInfo(SdkState.appContext);
                    final BaseBundle batteryStats = DeviceStats.getBatteryInfo(SdkState.appContext);
                    // ConnectionEnd rows keep their Wi-Fi parameters as they are; every other
                    // trigger normalizes them in one of three ways below.
                    if (result.retryCount != CollectionTrigger.ConnectionEnd.getValue()) {
                        final WifiParams params = result.wifiParams;
                        int rssi = params.rssi;
                        int rssiScore = params.rssiScore;
                        int snr = params.snr;
                        String id = params.id;
                        int linkSpeed;
                        // Only the branch that copies real Wi-Fi values sets frequency; the other
                        // two branches keep -16384.
                        int frequency = -16384;
                        int channel;
                        int txLinkSpeed;
                        int rxLinkSpeed;
                        int channelWidth;
                        int wifiStandard;
                        int maxSupportedTxSpeed;
                        int maxSupportedRxSpeed;
                        int signalLevel;
                        int stationCount;
                        int channelUtilization;
                        int availableCapacity;
                        int securityType;
                        int txPower;
                        int noiseLevel;
                        int beaconInterval;
                        int dtimPeriod;
                        // On a Wi-Fi network with a signal reading but no rssi score, the Wi-Fi
                        // fields are cleared: rssi, rssiScore and snr become -32768 and the rest
                        // -16384.
                        if (UtilityFunctions.isWifi(SdkState.networkClass)
                                && rssiScore == -16384 && rssi != -16384) {
                            channel = -16384;
                            linkSpeed = -16384;
                            txLinkSpeed = -16384;
                            rssi = -32768;
                            signalLevel = -16384;
                            rssiScore = -32768;
                            snr = -32768;
                            maxSupportedRxSpeed = -16384;
                            maxSupportedTxSpeed = -16384;
                            wifiStandard = -16384;
                            channelWidth = -16384;
                            rxLinkSpeed = -16384;
                            channelUtilization = -16384;
                            stationCount = -16384;
                            availableCapacity = -16384;
                            securityType = -16384;
                            txPower = -16384;
                            noiseLevel = -16384;
                            beaconInterval = -16384;
                            dtimPeriod = -16384;
                        } else if (SdkState.networkClass == ConnectionType.WIFI ||
                                SdkState.networkClass == ConnectionType.WIFI_ROAMING || rssiScore == -16384) {
                            final WifiParams wi = result.wifiParams;
                            linkSpeed = wi.linkSpeed;
                            frequency = wi.frequency;
                            channel = wi.channel;
                            txLinkSpeed = wi.txLinkSpeed;
                            rxLinkSpeed = wi.rxLinkSpeed;
                            channelWidth = wi.channelWidth;
                            wifiStandard = wi.wifiStandard;
                            maxSupportedTxSpeed = wi.maxSupportedTxSpeed;
                            beaconInterval = wi.beaconInterval;
                            maxSupportedRxSpeed = wi.maxSupportedRxSpeed;
                            signalLevel = wi.signalLevel;
                            stationCount = wi.stationCount;
                            channelUtilization = wi.channelUtilization;
                            availableCapacity = wi.availableCapacity;
                            securityType = wi.securityType;
                            txPower = wi.txPower;
                            noiseLevel = wi.noiseLevel;
                            dtimPeriod = wi.dtimPeriod;
                        } else {
                            channel = -16384;
                            linkSpeed = -16384;
                            txLinkSpeed = -16384;
                            rssi = -32768;
                            signalLevel = -16384;
                            rssiScore = -16384;
                            snr = -16384;
                            maxSupportedRxSpeed = -16384;
                            maxSupportedTxSpeed = -16384;
                            wifiStandard = -16384;
                            channelWidth = -16384;
                            rxLinkSpeed = -16384;
                            channelUtilization = -16384;
                            stationCount = -16384;
                            availableCapacity = -16384;
                            securityType = -16384;
                            txPower = -16384;
                            noiseLevel = -16384;
                            beaconInterval = -16384;
                            dtimPeriod = -16384;
                        }
                        final WifiParams wifiParams = result.wifiParams;
                        wifiParams.rssiScore = rssiScore;
                        wifiParams.snr = snr;
                        wifiParams.rssi = rssi;
                        wifiParams.linkSpeed = linkSpeed;
                        wifiParams.frequency = frequency;
                        wifiParams.channel = channel;
                        wifiParams.txLinkSpeed = txLinkSpeed;
                        wifiParams.rxLinkSpeed = rxLinkSpeed;
                        wifiParams.channelWidth = channelWidth;
                        wifiParams.wifiStandard = wifiStandard;
                        wifiParams.maxSupportedTxSpeed = maxSupportedTxSpeed;
                        wifiParams.maxSupportedRxSpeed = maxSupportedRxSpeed;
                        wifiParams.signalLevel = signalLevel;
                        // The access point id is written back unchanged in all three branches.
                        wifiParams.id = id;
                        wifiParams.setStationCount(stationCount);
                        WifiParams currentParams = result.wifiParams;
                        // A channel utilization that isValidChannelUtilization rejects is stored
                        // as -32768.
                        currentParams.channelUtilization = WifiParams.isValidChannelUtilization(channelUtilization) ? channelUtilization : -32768;
                        result.wifiParams.setAvailableCapacity(availableCapacity);
                        result.wifiParams.setSecurityType(securityType);
                        result.wifiParams.setTxPower(txPower);
                        result.wifiParams.setNoiseLevel(noiseLevel);
                        result.wifiParams.setBeaconInterval(beaconInterval);
                        result.wifiParams.setDtimPeriod(dtimPeriod);
                    }
                    result.lastLocationTime = memStats.getLong("MEMORY_FREE");
                    result.lastCellTime = DeviceStats.getStorageInfo(SdkState.appContext)[1];
                    result.latitude = batteryStats.getDouble("BATTERY_LEVEL", -32768);
                    result.cellTypeCode = batteryStats.getInt("BATTERY_STATE", BatteryState.TUDeviceBatteryStateUnknown.getValue());
                    result.peakRxTime = SdkState.getCollector().dataLimitBytes;
                    // Remaining cellular quota is the configured limit minus this month's usage,
                    // e.g. a limit of 5000 with 1200 used gives 3800.
                    result.idleTime = SdkState.getCollector().dataLimitBytes - DataUsageStore.getUsage(SdkState.appContext, "CurrentMonthlyCellUsage");
                    // Milliseconds are cut to whole minutes and expressed in seconds, e.g. 125000
                    // ms gives 2 minutes and so 120.
                    result.bufferTime = DataUsageStore.getStartTime(SdkState.appContext, "MonthlyCellQuotaStartTime") / 60000L * 60L;
                    result.peakTxTime = SdkState.getCollector().wifiDataLimit;
                    // Remaining Wi-Fi quota is computed the same way, from wifiDataLimit and the
                    // usage stored under "w_limit_0".
                    result.stallTime = SdkState.getCollector().wifiDataLimit - DataUsageStore.getUsage(SdkState.appContext, "w_limit_0");
                    result.averageLatency = SdkState.averageLatency;
                    result.dataRoamingState = DeviceInfo2.getDataRoamingState();
                    final long startTime = result.startTime;
                    final long storedTime = SdkPreferences.getLongPref(SdkState.appContext, "dev_config_3");
                    // A missing stored time (0) gives -32768 before validateValue; otherwise the
                    // elapsed time since the stored time, e.g. start 5000 and stored 3000 gives
                    // 2000.
                    result.startExecTime = result.validateValue(storedTime == 0L ? -32768 : startTime - storedTime);
                    result.durationMillis = UtilityFunctions.millisToSeconds(ConfigStore.DscUpdateMeta.getLastUpdateTime(ConfigurationContainer.getConfigStore(SdkState.appContext, false, false).metaStore).getTime());
                    result.lastUpdateTime = DeploymentKeyManager.getLastCheckTime(SdkState.appContext);
                    result.serviceStateCode = batteryStats.getInt("BATTERY_TEMPERATURE");
                    result.nrCellDetails = ConnectionInformation.buildNrCellDetails(cellList, telephonySnapshot);

                    // Rows with armId 1 (active tests) go to the shared executor; all others are
                    // inserted on this thread and broadcast right away.
                    if (1 != result.armId) {
                        // On this path the insert runs on the calling thread while qosRowLock is
                        // still held.
                        boolean sent = insertQos(result);
                        Logger.info("InsertDataHelper", "*** DB INSERT DONE: QOS: " + (sent ? "SUCCESS" : "FAIL") + " ***");
                        // The broadcast is sent whether or not the insert succeeded.
                        QosDbInsertTask.broadcastQosInsert(result.startTime, result.endTime, (result.testResult.testStatus != ErrorCode.NOT_PERFORMED.getCode()), result.isRunning);
                        return sent;
                    }

                    // Here the return value reports only whether the executor accepted the task,
                    // not whether the row was stored.
                    return runAsync(new QosDbInsertTask(result));

                } catch (Exception ex) {
                    Logger.logException("InsertDataHelper", "Could not insert QOS row", ex);
                    return false;
                }
            }
            return false;
        }
    }

    /**
     * Checks the row against the sanity filter and its connection's time range, then inserts it
     * and updates the SdkState counters; it returns false for a dropped row, a -1 or -2 result or
     * an exception during the insert.
     */
    public static boolean insertQos(MeasurementResult result) {
        synchronized (qosLock) {
            boolean bRet = false;
            // A row rejected by the scheduler's sanity filter is dropped before any database read.
            boolean metTime = MeasurementScheduler.passesQosSanityFilter(result.startTime, result.retryCount);
            if (!(metTime))
            {
                Logger.debug("InsertDataHelper", "QOS DROPPED - Failed to pass sanity filter - Trigger: " + result.retryCount);
                return false;
            }
            // The row must lie within the start and end times of its connection
            boolean valid;
            if (result.retryCount != CollectionTrigger.ConnectionEnd.getValue() && result.retryCount != CollectionTrigger.ExportStart.getValue()) {
                long scts = result.startTime;
                final int connectionId = result.connectionId;
                final long sctsn = ConnectionTable.getTimestamp(connectionId, "C4");
                final long ectsn = ConnectionTable.getTimestamp(connectionId, "C5");
                if (sctsn == -32768 || ectsn == -32768) {
                    // SC and/or EC do not exist at all in the DB for this connection
                    Logger.info("InsertDataHelper", "CANNOT RETRIEVE CONN SCTS AND ECTS for: " + connectionId);
                    valid = false;
                } else {
                    // The row is valid when the connection started at or before it and either
                    // ended at or after it, or has an end time of 0 and is the current connection;
                    // e.g. start 100, end 0 and row time 150 on the current connection pass, while
                    // the same values on an older connection fail.
                    valid = !(sctsn > scts || (ectsn < scts && (ectsn != 0L || connectionId != SdkState.currentState)));
                }
            } else {
                // ConnectionEnd and ExportStart rows must match the connection's C5 timestamp
                // exactly, e.g. 500 against 500 passes and 499 fails.
                valid = ConnectionTable.getTimestamp(result.connectionId, "C5") == result.startTime;
            }
            if (!valid) {
                Logger.info("InsertDataHelper", "QOS DROPPED - FAILED to validate connection ID - Trigger: " + result.retryCount + ", conn ID:" + result.connectionId);
                return false;
            }
            // Must run before the counters are overwritten after the insert, since it measures
            // against the previous stored values.
            computeDeltas(result);
            // A negative light level is taken as unset and filled from the last sensor reading and
            // its accuracy.
            if (result.lightLevel < 0.0) {
                result.lightLevel = LightSensorReader.getLastLux();
                result.lightAccuracy = LightSensorReader.getAccuracy();
            }
            // Reset before the insert so that a failed insert leaves -1; it is set to the new row
            // id only when the light level is still negative afterwards.
            SdkState.cellCount = -1;
            long resultId;
            try {
                // The row is stamped with the current time in seconds, taken when the insert is
                // made.
                final long qosTime = UtilityFunctions.millisToSeconds(System.currentTimeMillis());
                resultId = TnDatabaseHelper.runOperation(QosTable.toContentValues(result, qosTime), QosTable.COLUMNS, "TNAT_DBTABLE_QoS", null, 1, null, null);
                if (resultId == -2 || resultId == -1) {
                    if (resultId == -2) {
                        Logger.errorDetail("InsertDataHelper", "*** DB INSERT DONE: FAILED  DB UPGRADE***", "VERSION MISMATCH");
                    }
                    bRet = false;
                } else {
                    bRet = true;
                }
                if (!bRet) {
                    return bRet;
                }
            } catch (Exception ex) {
                Logger.logException("InsertDataHelper", "Error during QOS insertion", ex);
                return bRet;
            }
            try {
                // Update the interval counters
                SdkState.setLastUploadMs(result.bytesSent);
                SdkState.lastDownloadMs = result.bytesReceived;

                // A VideoStart row records its id and start time and clears the end-side values; a
                // VideoEnd row does the opposite, so only one side is set at a time.
                if (CollectionTrigger.fromValue(result.retryCount) == CollectionTrigger.VideoStart) {
                    SdkState.primaryCellId = (int) resultId;
                    SdkState.lastTestTime = result.startTime;
                    SdkState.simSlot = -1;
                    SdkState.lastQosTime = 0;
                } else if (CollectionTrigger.fromValue(result.retryCount) == CollectionTrigger.VideoEnd) {
                    SdkState.primaryCellId = -1;
                    SdkState.lastTestTime = 0;
                    SdkState.simSlot = (int) resultId;
                    SdkState.lastQosTime = result.startTime;
                }

                if (result.throughputInfo.testStatus != ErrorCode.NOT_PERFORMED.getCode()) {
                    // Any throughput result other than NOT_PERFORMED records the pair of
                    // connection id and new row id.
                    SdkState.cellIds = new int[]{result.connectionId, (int) resultId};
                }
                if (result.lightLevel < 0.0) {
                    SdkState.cellCount = (int) resultId;
                }
                // Cell records are linked to the new QoS row id, which is why they are inserted
                // only after the QoS row.
                if (resultId >= 0L) {
                    insertSciRecords(result, resultId);
                }

                // Exceptions in these follow-up steps are only logged; the row is already stored,
                // so the method still returns true.
                if (SdkState.getCollector().historicalsEnabled)
                    updateBytesHistory(result);
            } catch (Exception ex) {
                Logger.logException("InsertDataHelper", "Error during QOS insertion", ex);
            }
            return bRet;
        }
    }

    /**
     * Stores one cell record per entry in cellInfoWithTest, each carrying the QoS row id narrowed
     * to int and the row's start time; a null or empty list writes nothing.
     */
    public static void insertSciRecords(MeasurementResult result, final long qosId) {
        if (result.cellInfoWithTest != null && result.cellInfoWithTest.size() > 0) {
            long resultId = -1;
            // One entry goes through a single-value call; two or more are collected and written
            // with one list call.
            if (result.cellInfoWithTest.size() == 1) {
                resultId = TnDatabaseHelper.runOperation(SciTable.toContentValues(result.cellInfoWithTest.get(0), (int) qosId, result.startTime),
                        SciTable.COLUMNS,
                        SciTable.TABLE_NAME,
                        null, 1, null, null);
            } else {
                final ArrayList sciValues = new ArrayList<>();
                for (int i = 0; i < result.cellInfoWithTest.size(); i++) {
                    sciValues.add(SciTable.toContentValues(result.cellInfoWithTest.get(i), (int) qosId, result.startTime));
                }
                if (sciValues.size() > 0) {
                    resultId = TnDatabaseHelper.runOperation(null, SciTable.COLUMNS, SciTable.TABLE_NAME,
                            null, 5, null, sciValues);
                }
            }
            // "last_sci_insert_time" is updated to the row's start time only when the write did
            // not return -1 or -2.
            if (resultId != -1 && resultId != -2) {
                SdkPreferences.setLongPref(SdkState.appContext, "last_sci_insert_time", result.startTime);
            }
        }
    }

    /**
     * Returns false without writing when the video sanity flag is set, and on a -1 or -2 result or
     * an exception.
     */
    public static boolean insertVideoRow(ThroughputSnapshot result) {
        boolean bRet = false;
        try {
            if (ResultReporter.videoSanityFailed.get()) {
                Logger.debug("InsertDataHelper", "Video DROPPED - Failed to pass video sanity filter");
                return false;
            }

            long resultId;
            // isEnabled picks the table: false writes through QoSTableMapper, true through
            // AbrRowValues.
            if (!result.isEnabled) {
                resultId = TnDatabaseHelper.runOperation(QoSTableMapper.toContentValues(result), QoSTableMapper.TABLE_NAME,
                        QoSTableMapper.TABLE_NAME_ALIAS,
                        null, 1, null, null);
            } else {
                resultId = TnDatabaseHelper.runOperation(AbrRowValues.toContentValues(result), AbrRowValues.TABLE_NAME,
                        AbrRowValues.TABLE_LABEL,
                        null, 1, null, null);
            }
            if (resultId == -2 || resultId == -1) {
                if (resultId == -2) {
                    Logger.errorDetail("InsertDataHelper", "*** DB INSERT DONE: FAILED  DB UPGRADE***", "VERSION MISMATCH");
                }
                bRet = false;
            } else {
                bRet = true;
            }
        } catch (Exception ex) {
            Logger.logException("InsertDataHelper", "Could not insert V items into DB", ex);
            bRet = false;
        }
        return bRet;
    }

    /**
     * Queues the task on the shared executor.
     *
     * @return true if the task was successfully submitted
     */
    public static boolean runAsync(Runnable task) {
        try {
            SdkState.getDbExecutor().execute(task);
        } catch (Exception e) {
            Logger.logException("InsertDataHelper", "Error while spawning thread - ES.", e);
            return false;
        }
        return true;
    }

    /**
     * Adds this row's byte deltas to today's total for mobile connections and, after a completed
     * test, appends a throughput record summarizing the recent daily totals; all data lives in
     * shared preferences.
     */
    public static void updateBytesHistory(final MeasurementResult result) {
        int[] ctTypes = ConnectionTable.getLastConnectionTypes(result.connectionId);
        final int connectionType = ctTypes[0];

        // Stops for an unknown connection type (-1), for any connection that is not mobile, and
        // for a network type at or below UNKNOWN.
        if (connectionType == -1) return;
        if (!UtilityFunctions.isMobile(ConnectionType.fromRepNumber(connectionType)))
            return;

        final int networkType = ctTypes[1];
        if (networkType <= NetworkType.UNKNOWN.getRepNumber())
            return;
        // startTime (seconds) is multiplied by 1000 before rounding to the UTC day start; a result
        // of 0 stops here.
        final long startTimePoint = UtilityFunctions.toUtcDayStart(result.startTime * 1000L);
        if (startTimePoint == 0L) return;

        final int signal = result.nrState;
        final long downloadBytes = Math.max(0L, result.firstRxTime);
        final long uploadBytes = Math.max(0L, result.firstTxTime);

        // These are the deltas from computeDeltas, with a -32768 or -16384 marker counted as 0 in
        // the sum.
        final long totalBytes = downloadBytes + uploadBytes;
        // The network type adjusted by the row's nrState selects which stored map is read and
        // written.
        final int bytesNetworkType = ThroughputHistoryUtils.adjustNetworkType(networkType, signal);
        Map<Long, Long> receivedBytes = ThroughputHistoryUtils.loadBytesHistoricals(bytesNetworkType);
        if (receivedBytes != null) {
            // A day with no entry starts at 0, so the first row of a day stores just its own
            // total.
            final long previous = receivedBytes.get(startTimePoint) != null ? receivedBytes.get(startTimePoint) : 0L;
            receivedBytes.put(startTimePoint, previous + totalBytes);

            final Context context = SdkState.appContext;
            if (context != null) {
                try {
                    JSONArray array = ThroughputHistoryUtils.toJsonBytes(receivedBytes);
                    // Saved as a JSON string under the adjusted network type; commit writes
                    // synchronously, and with a null context the new total stays only in the map
                    // loaded here.
                    SharedPreferences.Editor editor = context.getSharedPreferences("TUBytesHistoricalsV2", 0).edit();
                    editor.putString(String.valueOf(bytesNetworkType), array.toString());
                    editor.commit();
                } catch (JSONException e) {
                    Logger.warn("TTQOSThrottlingDetectionSummary",
                            MessageBuilder.start("Error in setBytesHistoricalsStringPreference: ").append(e.getMessage()).toString());
                } catch (Exception e) {
                    Logger.warn("TTQOSThrottlingDetectionSummary",
                            MessageBuilder.start("Error in setBytesHistoricalsStringPreference: ").append(e.getMessage()).toString());
                }
            }
        }
        if (result.testResult.testStatus == ErrorCode.COMPLETED.getCode()) {
            final TestResult locationInfo = result.testResult;
            final double closeness = locationInfo.meanValue;
            final double signalInfo = locationInfo.peakValue;
            final long testTime = result.startTime;
            // Built from the same arguments as bytesNetworkType, so this reads the map just saved
            // above, including today's total.
            final int intervalNetworkType = ThroughputHistoryUtils.adjustNetworkType(networkType, result.nrState);
            long interval = 0L;
            int days = 0;

            receivedBytes = ThroughputHistoryUtils.loadBytesHistoricals(intervalNetworkType);

            if (receivedBytes != null) {
                // Count the days and sum the bytes recorded within the interval before the test day
                final int blIntervalDays = SdkState.getCollector().historicalSamplingPeriod + 1;
                // With a sampling period of 6 the window covers the 7 days before today's start;
                // today's key is excluded by the strict upper bound, so only earlier days are
                // counted and summed.
                final long windowStart = startTimePoint - blIntervalDays * 86400000L;
                for (Long key : receivedBytes.keySet()) {
                    long keyTime = key;
                    if (keyTime >= windowStart && keyTime < startTimePoint) {
                        // days counts keys inside the window even when their value is null; only
                        // non-null values are added to interval.
                        days++;
                        if (receivedBytes.get(keyTime) != null) {
                            interval = receivedBytes.get(keyTime) + interval;
                        }
                    }
                }
            }
            // A negative peak gives flag 0, a peak above the mean gives 1, and any other case
            // gives 2; e.g. peak 12.0 and mean 10.0 give 1.
            int flag = signalInfo < 0.0 ? 0 : signalInfo > closeness ? 1 : 2;
            List<TpRecord> throughputValues =
                    ThroughputHistoryUtils.loadTpHistoricals(SdkState.appContext, intervalNetworkType);
            if (throughputValues != null) {
                // The new record is appended to the loaded list and the whole list is saved back
                // as JSON under the same network-type key.
                throughputValues.add(new TpRecord(testTime, closeness, interval, days, flag));
                try {
                    JSONArray array = ThroughputHistoryUtils.toJsonTp(throughputValues);
                    SharedPreferences.Editor editor = SdkState.appContext.getSharedPreferences("TUTPHistoricalsV2", 0).edit();
                    editor.putString(String.valueOf(intervalNetworkType), array.toString());
                    editor.commit();
                } catch (Exception e2) {
                    Logger.warn("TTQOSThrottlingDetectionSummary", "Error setting the " + intervalNetworkType + " Preference");
                }
            }
        }
    }
}
