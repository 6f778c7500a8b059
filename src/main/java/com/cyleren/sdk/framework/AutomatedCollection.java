/*
 * Controls an on-device network measurement collector through static methods and nested broadcast
 * receivers. It initialises and starts collection, records connection changes, runs and schedules
 * QoS and passive tests, and coordinates database export and archiving. Control enters through
 * initialize and setUpFoundation, through startSdk and stop, through two java.util.Timer
 * schedules, and through the receivers, which call back into the static methods. Shared state sits
 * in static fields here and in SdkState and Flags: Flags.running gates collection, and
 * SdkState.midExport and midArchive make test requests back off while data is exported or
 * archived. pauseQueues and resumeQueues switch the network task queue around those phases, and
 * export and archive work is queued under the _E_DB and _A_DB tags. Several operations take their
 * own lock object, and archiveIfNeeded is consulted before connection inserts and test requests so
 * that mismatched data is cleared or archived first.
 */
package com.cyleren.sdk.framework;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.net.TrafficStats;
import android.net.wifi.WifiInfo;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.telephony.CellInfo;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

import app.telemetry.LogLevel;
import app.telemetry.AppState;
import app.telemetry.RegistrationInfo;
import app.telemetry.CellNetworkMonitor;
import app.telemetry.ConfigStore;
import app.telemetry.NrBearerStatus;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.telemetry.ConnectionType;
import app.telemetry.Diagnostics;
import app.telemetry.ApplicationExitRecord;
import app.telemetry.ConnectivityTracker;
import app.telemetry.DeviceCapabilities;
import app.telemetry.DeviceInfo2;
import app.telemetry.DeviceIdStore;
import app.telemetry.DeviceMetrics;
import app.telemetry.DeviceStats;
import app.telemetry.HostAppInfo;
import app.telemetry.RecordInsertTask;
import app.telemetry.DeploymentKeyManager;
import app.telemetry.SubscriptionInfo2;
import app.telemetry.AppServices;
import app.telemetry.LogSession;
import app.telemetry.ServiceException;
import app.telemetry.LogFactory;
import app.telemetry.SimConfig;
import app.telemetry.DatabaseUtils;
import app.telemetry.SdkConfig;
import app.telemetry.Logger;
import app.telemetry.Defaults;
import app.telemetry.NetworkTestResult;
import app.telemetry.TelephonyHolder;
import app.telemetry.DbErrorHandler;
import app.telemetry.TnDatabaseHelper;
import app.telemetry.TelephonySnapshot;
import app.telemetry.Telemetry;
import app.telemetry.MessageBuilder;
import app.telemetry.ConnectionInfo2;
import app.telemetry.QoSSettings;
import app.telemetry.DbTables;
import app.telemetry.WifiParams;
import app.telemetry.UtilityFunctions;
import app.telemetry.NetworkType;
import app.telemetry.NrState;
import app.telemetry.ConnectionInformation;
import app.telemetry.SubscriptionStatus;
import app.telemetry.ExportLauncher;
import app.telemetry.InsertDataHelper;
import app.telemetry.DataCollectionTask;
import app.telemetry.NetworkQueueExecutor;
import app.telemetry.QueueMaintenance;
import app.telemetry.MeasurementResult;
import app.telemetry.ErrorLogger;
import app.telemetry.PreferenceStore;
import app.telemetry.NetworkTaskQueue;
import app.telemetry.CellInfoRecord;
import app.telemetry.SdkPreferences;
import app.telemetry.ResultRecord;
import app.telemetry.AutomationConfig;
import app.telemetry.Flags;
import app.telemetry.ThroughputHistoryUtils;
import app.telemetry.DbTable;
import app.telemetry.ThreadPool;
import app.telemetry.ProbeException;
import app.telemetry.RetryConfig;
import app.telemetry.LocationService;
import app.telemetry.AppExitHistory;
import app.telemetry.ConnectionTable;
import app.telemetry.DeviceTable;
import app.telemetry.ExportRunnable;
import app.telemetry.WifiHelper;
import app.telemetry.ConfigReader;
import app.telemetry.StringUtils;
import app.telemetry.CollectionTrigger;
import app.telemetry.DkRetryTask;
import app.telemetry.WifiScanReceiver2;
import app.telemetry.ProcessStateHelper;
import app.telemetry.ConfigurationContainer;
import app.telemetry.SensorHub;
import app.telemetry.RefreshTask;
import app.telemetry.SharedPrefsStore;
import app.telemetry.ActivityManagerBase;
import app.telemetry.Joiner;

/**
 * Every member is static and shared across threads. The receivers are single static instances, so
 * each register call and its matching unregister call use the same object, and the boolean flags
 * below record which receivers are currently registered so that repeated calls do nothing.
 */
public final class AutomatedCollection {

    private final static String TAG = "AutomatedCollection";

    /**
     * Set by schedulePeriodicQos once it schedules a DataCollectionTask on SdkState.timer, and
     * cleared by resetQosTimer. schedulePeriodicQos only schedules while this is false and resets
     * the timer itself before doing so.
     */
    public static boolean periodicQosScheduled;
    /**
     * preferred and lastPreferred hold the current and previous results of the state test in
     * onSecondaryCellChange. lastState is the connection id used at the last secondary-cell
     * insert, and a different id makes the next call treat the state as changed.
     */
    public static boolean preferred;
    public static boolean lastPreferred;
    public static int lastState;
    /**
     * ExportCompleteReceiver stores the last Intent it handled here; an identical Intent object
     * delivered again is ignored.
     */
    public static volatile Intent lastConnectivityIntent;
    /**
     * Holds the last connectivity Intent that ConnectivityReceiver processed after the first
     * broadcast of a session. A repeat of the same object only resumes the queues.
     */
    public static Intent lastNatIntent;
    /**
     * Set by pauseQueues and cleared by resumeQueues. archiveIfNeeded reads it so that it does not
     * pause queues that are already paused.
     */
    public static volatile boolean archiving;
    /**
     * The smallest enabled periodic test interval in seconds, chosen by schedulePeriodicQos, which
     * copies the same value into the three countdowns. The timer's first run is delayed by this
     * many seconds.
     */
    public static int minQosIntervalSeconds;
    public static int qosCountdownA;
    public static int qosCountdownB;
    public static int qosCountdownC;
    /**
     * Registration guards. The register paths check the matching flag before registering and the
     * unregister paths clear it afterwards, so start and stop can repeat without registering a
     * receiver twice. listenersRegistered covers the whole group that setUpReceivers sets up.
     */
    public static boolean listenersRegistered;
    public static boolean dkCheckRegistered;
    public static boolean dscRefreshRegistered;
    public static boolean archiveReceiverRegistered;
    public static boolean screenReceiverRegistered;
    public static boolean exportReceiverRegistered;
    /**
     * Read by the export TimerTask when it fires. scheduleExportTimer sets firstExportPending to
     * !immediate and forceExportPending to immediate, and the task clears both after its first
     * run, so later periodic runs are neither first nor forced.
     */
    public static boolean firstExportPending = true;
    public static boolean forceExportPending;
    public static boolean highPriorityRegistered;
    public static boolean connectivityRegistered;
    /**
     * Millisecond time of the last accepted passive test. insertPassiveTest rejects a test with an
     * earlier time, which keeps stored passive tests in time order.
     */
    public static long lastPassiveTestTime;
    /**
     * Per-test periodic intervals in seconds, chosen by schedulePeriodicQos. The throughput and
     * server-response values are randomised again each time it schedules.
     */
    public static int locationTestInterval;
    public static int httpTestInterval;
    public static int callTestInterval;
    public static int passiveTestInterval;
    /**
     * False until ConnectivityReceiver handles its first broadcast after a start. That broadcast
     * inserts the connection with fromStart set and arms the export timer. stop() resets the flag.
     */
    public static volatile boolean initialExportTriggered;
    /**
     * Set when setUpFoundation queues a configuration refresh. While it is set, startSdk returns
     * at once, and DscReceiver restarts the SDK after a successful refresh even when the
     * configuration is unchanged. stop and DkCheckReceiver clear it.
     */
    public static volatile boolean dscProfileRequested;
    /**
     * One lock per operation: connectionLock for connection inserts, deviceInfoLock for the device
     * row, exportLock for exportDb, archiveLock for shouldExport, timerLock for the export timer,
     * passiveLock for passive inserts, qosLock for startQosTest, and qosTestLock for
     * requestQosTest and resetQosTimer. Java monitors are re-entrant, so resetQosTimer running
     * under requestQosTest's lock does not block.
     */
    public static final Object connectionLock = new Object();
    public static final Object deviceInfoLock = new Object();
    public static final Object exportLock = new Object();
    public static final Object archiveLock = new Object();
    public static final Object timerLock = new Object();
    public static final Object passiveLock = new Object();
    public static final Object qosLock = new Object();
    public static final Object qosTestLock = new Object();
    /**
     * The receivers are created once at class load. stopReceivers and the unregister helpers pass
     * these same instances, because unregistering needs the object that was registered.
     */
    public static ExportCompleteReceiver exportCompleteReceiver = new ExportCompleteReceiver();
    public static ConnectivityReceiver connectivityReceiver = new ConnectivityReceiver();
    public static DscReceiver dscReceiver = new DscReceiver();
    public static DkCheckReceiver dkCheckReceiver = new DkCheckReceiver();
    /**
     * The start request saved by HighPriorityStartReceiver. stop() re-sends it with
     * sendStartSdkBroadcast once the running session is torn down, then clears the id and the
     * parameter.
     */
    public static String pendingStartRequestId = null;
    public static String pendingStartParam = null;
    public static boolean pendingStartFlag = false;
    public static HighPriorityStartReceiver highPriorityReceiver = new HighPriorityStartReceiver();
    public static ArchiveCompleteReceiver archiveCompleteReceiver = new ArchiveCompleteReceiver();
    public static ScreenOnReceiver screenOnReceiver = new ScreenOnReceiver();
    public static DeviceIdleReceiver deviceIdleReceiver = new DeviceIdleReceiver();

    /**
     * Stores the flag of the saved start request and returns the same value.
     */
    public static boolean setPendingStartFlag(boolean flag) {
        pendingStartFlag = flag;
        return flag;
    }

    // Clears or archives the DB when the stored device record no longer matches the device.
    public static boolean archiveIfNeeded(long ts) {
        // Reads only the first row (lowest _id) of the device table. A missing database, an empty
        // table or a query error leaves dbMap null, and the method then returns false without
        // clearing or archiving.
        String tableId = DeviceTable.TABLE_NAME;
        Bundle dbMap = null;
        if (!TextUtils.isEmpty(tableId)) {
            Cursor c = null;
            try {
                SQLiteDatabase db = SdkState.getDatabase();
                if (db != null) {
                    c = db.rawQuery("SELECT UID, D3, TD12, TD14, TD16, TD17, TD24, TD21, TD26, TD27, TD54 FROM "
                            + tableId + " ORDER BY _id ASC LIMIT 1", new String[0]);
                    if (c != null && c.moveToFirst()) {
                        Bundle row = new Bundle();
                        row.putString("UID", c.getString(c.getColumnIndex("UID")));
                        row.putString("D3", c.getString(c.getColumnIndex("D3")));
                        row.putString("TD14", c.getString(c.getColumnIndex("TD14")));
                        row.putLong("TD12", c.getLong(c.getColumnIndex("TD12")));
                        row.putString("TD16", c.getString(c.getColumnIndex("TD16")));
                        row.putString("TD17", c.getString(c.getColumnIndex("TD17")));
                        row.putString("TD24", c.getString(c.getColumnIndex("TD24")));
                        row.putInt("TD21", c.getInt(c.getColumnIndex("TD21")));
                        row.putString("TD26", c.getString(c.getColumnIndex("TD26")));
                        row.putString("TD27", c.getString(c.getColumnIndex("TD27")));
                        row.putString("TD54", c.getString(c.getColumnIndex("TD54")));
                        dbMap = row;
                    }
                }
            } catch (Exception e) {
                Logger.error("TNAT_DBTABLE_Device", "Error getting data from DB", e);
            } finally {
                DatabaseUtils.closeQuietly(c);
            }
        }
        if (dbMap == null) {
            return false;
        }
        // uniqueId is the stored id when there is one and the current device id otherwise. The
        // first test below needs both the row's UID and uniqueId to equal the current id, so a
        // stored id that differs leads to the mismatch path.
        Context context = SdkState.appContext;
        String ai = DeviceIdStore.getStoredId(context);
        String uid = DeviceInfo2.getDeviceId(context);
        String uniqueId = ai == null ? uid : ai;
        String deviceTable = DeviceTable.TABLE_NAME;
        // Every test in this block must pass for the early return of false. Failing any test
        // either falls out of the block or breaks out of it, and both lead to the clear-or-archive
        // step. An empty device table name skips the UID and revision tests.
        checks:
        {
            if (TextUtils.isEmpty(deviceTable) || uid.equals(dbMap.getString("UID")) && uid.equals(uniqueId)) {
                // TD54 is compared with SdkState.lastDevConfig, which setUpFoundation reads from
                // the dev_config_r1 preference.
                String revision = SdkState.lastDevConfig;
                if (TextUtils.isEmpty(deviceTable) || revision.equals(dbMap.getString("TD54"))) {
                    Context simContext = SdkState.appContext;
                    try {
                        // The config holder is refreshed from the live TelephonyManager. If that
                        // service is unavailable, the ServiceException is ignored and the
                        // previously stored SIM values are used.
                        TelephonyManager telephonyManager = AppServices.getInstance().getTelephonyManager();
                        SdkPreferences.getConfigHolder(simContext).update(telephonyManager);
                    } catch (ServiceException e) {
                    }
                    SimConfig simConfig = SdkPreferences.getConfigHolder(simContext).simConfig;
                    String mnc = simConfig.mnc;
                    // The SIM comparison runs unless mnc and mcc are both -16384 or both -32768.
                    // When it is skipped, a SIM mismatch cannot be found.
                    if ((!mnc.equals("-16384") || !simConfig.mcc.equals("-16384"))
                            && (!simConfig.mnc.equals("-32768") || !simConfig.mcc.equals("-32768"))) {
                        String storedSim = dbMap.getString("TD24");
                        SubscriptionInfo2 subscriptionInfo = SdkPreferences.getConfigHolder(simContext);
                        String simInfo;
                        // simInfo falls back to "[]" when activeSubCount is -32768 or the
                        // subscription string is null, so a stored TD24 of "[]" matches in that
                        // case. The assignment to simInfo happens inside the condition.
                        if (subscriptionInfo.activeSubCount == -32768 || (simInfo = subscriptionInfo.activeSubscriptions) == null) {
                            simInfo = "[]";
                        }
                        // A different subscription string breaks out of the block and goes
                        // straight to clearing or archiving.
                        if (!storedSim.equals(simInfo)) {
                            break checks;
                        }
                    }
                    Context deviceContext = SdkState.appContext;
                    String storedCarrier = dbMap.getString("TD14");
                    String carrierName = HostAppInfo.getAppName(SdkState.appContext);
                    // The carrier test passes when getAppName returns -32768 or matches TD14. All
                    // of these must then match: D3 with getDeviceId, TD16 with the serial, TD17
                    // with the IMEI, TD12 with the first element of getStorageInfo, TD21 with the
                    // core count, TD26 with the http.agent system property, and TD27 with the
                    // collector's sdkRegion. For example, a changed storage total alone makes this
                    // false and leads to the clear-or-archive step.
                    if ((carrierName.equals("-32768") || carrierName.equals(storedCarrier))
                            && dbMap.getString("D3").equals(DeviceInfo2.getDeviceId(deviceContext))
                            && dbMap.getString("TD16").equals(DeviceInfo2.getSerial())
                            && dbMap.getString("TD17").equals(DeviceInfo2.getImei())
                            && dbMap.getLong("TD12") == DeviceStats.getStorageInfo(deviceContext)[0]
                            && dbMap.getInt("TD21") == DeviceInfo2.getCoreCount(deviceContext)
                            && dbMap.getString("TD26").equals(System.getProperty("http.agent"))
                            && SdkState.getCollector().sdkRegion.equals(dbMap.getString("TD27"))) {
                        return false;
                    }
                }
            }
        }
        // Reached on any mismatch. With no QoS rows the tables are simply cleared and refilled.
        // Otherwise the database is archived by a queued ArchiveRunnable, unless an export holds
        // the queue.
        Context appContext = SdkState.appContext;
        if (DatabaseUtils.countRows(SdkState.getDatabase(), DbTable.TNAT_DB_QOS.getTableName()) == 0) {
            Logger.debug(TAG, "CLEARING DB DUE TO MISSING QOS.");
            Logger.info(TAG, "Clearing db.");
            // pauseQueues is skipped when archiving is already set, because the queues were then
            // paused earlier.
            if (!archiving) {
                pauseQueues();
            }
            DatabaseUtils.clearDatabase(SdkState.getDatabase());
            Logger.info(TAG, "DB tables cleared.");
            // ts is in milliseconds. The device row gets seconds, while
            // checkIfShouldInsertConnectionInfo takes milliseconds together with fromArchiving set
            // to true.
            insertDeviceInfoIfNeeded(UtilityFunctions.millisToSeconds(ts));
            checkIfShouldInsertConnectionInfo(ts, null, false, true, false);
        } else {
            boolean exportBusy = false;
            // The queue lock is held while the running task and the queued tasks are checked for
            // the _E_DB tag, the same check unlockForExport makes. When an export is found,
            // archiving is skipped this time, but the method still returns true.
            synchronized (NetworkTaskQueue.queue) {
                if (QueueMaintenance.isCurrentTag("_E_DB") || QueueMaintenance.containsTag("_E_DB")) {
                    exportBusy = true;
                }
            }
            if (exportBusy) {
                Logger.debug(TAG, "EXPORT IN PROGRESS - Skipping archiving");
            } else {
                // The queues are resumed so the archive task can run. ARCHIVING_IN_PROGRESS stays
                // set until ArchiveCompleteReceiver or a failing ArchiveRunnable clears it, and
                // setUpFoundation clears the database if it finds the flag still set.
                resumeQueues();
                PreferenceStore.setArchivingInProgress(appContext, true);
                if (QueueMaintenance.publishReplacing(new ArchiveRunnable(appContext), "_A_DB")) {
                    Logger.info(TAG, "Adding to Queue: _A_DB");
                }
            }
        }
        // Returning true tells preTestCheck, checkIfShouldInsertConnectionInfo and
        // insertPassiveTest to abandon their current work, because the data is being cleared or
        // archived.
        return true;
    }

    /**
     * Begins collection. A running session is stopped first, with no stop test and no broadcast.
     * The attempt ends early if a configuration refresh is pending, or with a stop broadcast if
     * canStart fails. Every failure after Flags.running is set resets it to false and broadcasts
     * stop. wasRunning chooses between an immediate export and setting up the receivers.
     */
    public static void startSdk(boolean wasRunning) {
        try {
            // setInitializingSdk(-1) is written before any check, so the value is in place even on
            // the early returns below.
            SdkPreferences.setInitializingSdk(SdkState.appContext, -1);
            if (Flags.running) {
                // All four stop arguments are false: no OnStop test, initialization is kept and no
                // stop broadcast is sent, but the open connection still gets its end time.
                stop(false, false, false, false);
            }
            try {
                if (dscProfileRequested) {
                    return;
                }
                if (!canStart()) {
                    UtilityFunctions.broadcastStop(SdkState.appContext, false);
                    return;
                }
                Context ctx = SdkState.appContext;
                // The running SDK id and this class name are saved in the shared multi-SDK
                // preferences.
                SdkPreferences.setStringPref(ctx, SdkPreferences.getMultiSdkPrefsName(ctx), "LastRunningSDKIdPref", String.valueOf(22));
                SdkPreferences.saveLastRunningSdkName(SdkState.appContext, AutomatedCollection.class.getName());
                Logger.info(TAG, "Attempting to start NAT");
                // Flags.running gates checkIfShouldInsertConnectionInfo, startQosTest and
                // ConnectivityReceiver. Each failure path below sets it back to false.
                Flags.running = true;
                PreferenceStore.setStringPreference(SdkState.appContext, "tut_sdk_state", "STARTED");
                // A cleanup left pending by an earlier export is done now. If clearing fails, the
                // start is abandoned with running false, and the two pending flags are cleared
                // only after a successful cleanup.
                if (PreferenceStore.getBooleanPreference(SdkState.appContext, "tut:DB_CLEANUP_PENDING_PREFERENCE")) {
                    try {
                        DatabaseUtils.clearDatabase(SdkState.getDatabase());
                        UtilityFunctions.cleanTempFiles(SdkState.appContext, null);
                    } catch (Exception e) {
                        Logger.error(TAG, "Cannot clear DB on START. Last Export didn't clear DB!", e);
                        Flags.running = false;
                        UtilityFunctions.broadcastStop(SdkState.appContext, false);
                        return;
                    }
                    PreferenceStore.setBooleanPreference(SdkState.appContext, "tut:DB_CLEANUP_PENDING_PREFERENCE", false);
                    PreferenceStore.setBooleanPreference(SdkState.appContext, "Pending_Export", false);
                }
                // Process-state tracking is registered with the cell info collector only while
                // SdkState.ready is false.
                if (!SdkState.ready) {
                    ProcessStateHelper.register(SdkState.appContext, SdkState.getCellInfoCollector());
                }
                // A new ConfigurationContainer replaces the collector, so every getCollector()
                // call from here on reads the new instance.
                SdkState.collector = new ConfigurationContainer();
                // getDeviceId is called for its side effects and its result is discarded. When
                // location is restricted, it is called only if toBoolean of locationRestriction is
                // false and the stored DeviceCapabilities coordinates are valid.
                if (!SdkState.getCollector().isLocationRestricted()) {
                    Context appCtx = SdkState.appContext;
                    DeviceInfo2.getDeviceId(appCtx);
                } else if (!UtilityFunctions.toBoolean(SdkState.getCollector().locationRestriction, false)) {
                    Location loc = new Location("");
                    loc.setLatitude(DeviceCapabilities.latitude);
                    loc.setLongitude(DeviceCapabilities.longitude);
                    if (DeviceCapabilities.isValidCoordinate(loc.getLatitude(), loc.getLongitude())) {
                        Context appCtx = SdkState.appContext;
                        DeviceInfo2.getDeviceId(appCtx);
                    }
                }
                // Inserts the device row, stamped with the current time in seconds, only if the
                // device table is empty.
                insertDeviceInfoIfNeeded(UtilityFunctions.millisToSeconds(System.currentTimeMillis()));
                resumeQueues();
                // The export-complete receiver listens on the local tusdk_6 broadcast and is
                // registered once. stopReceivers unregisters it only while listenersRegistered is
                // true.
                if (!exportReceiverRegistered) {
                    Logger.info(TAG, "register Export Complete Receiver");
                    IntentFilter filter = new IntentFilter("tusdk_6");
                    LocalBroadcastManager.getInstance(SdkState.appContext).registerReceiver(exportCompleteReceiver, filter);
                    exportReceiverRegistered = true;
                }
                registerScreenReceivers();
                // Below API 23 the process state is refreshed here as well.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    ProcessStateHelper.refreshState(SdkState.appContext);
                }
                // New ANR exits of this app are checked and logged on each start; see
                // recordAnrExits.
                recordAnrExits(SdkState.appContext);
                // With wasRunning, an export is requested at once with goodConnection set to true,
                // and setUpReceivers is not called here. ExportCompleteReceiver calls it when its
                // broadcast carries needsQoS.
                if (wasRunning) {
                    exportDb(false, true, false);
                } else {
                    setUpReceivers();
                }
            } catch (Exception e) {
                Flags.running = false;
                Logger.error(TAG, "Cannot start SDK!", e);
                UtilityFunctions.broadcastStop(SdkState.appContext, false);
            }
        } catch (Exception e) {
            Flags.running = false;
            Logger.error(TAG, "Error during SDK start.", e);
            UtilityFunctions.broadcastStop(SdkState.appContext, false);
        }
    }

    /**
     * resumeOnForeground uses this exception to decide on a full re-initialisation.
     */
    public static void checkInitialized() throws TUException {
        if (!Flags.initialized) {
            throw new TUException("Initialization Exception");
        }
    }

    /**
     * Despite the name, this computes the seconds until the next configuration update:
     * updateFrequency minus the seconds since the stored last-update time, with a floor of zero.
     * For updateFrequency 3600 and a last update 1000 s ago it returns 2600; 4000 s ago gives 0.
     * setUpFoundation downloads the configuration only when the result is 0.
     */
    public static long getTimeUntilNextExport() {
        long lastConfigTime = ConfigStore.DscUpdateMeta.getLastUpdateTime(
                ConfigurationContainer.getConfigStore(SdkState.appContext, false, false).metaStore).getTime();
        long diff = ConfigurationContainer.updateFrequency
                - UtilityFunctions.millisToSeconds(System.currentTimeMillis() - lastConfigTime);
        if (diff < 0L) {
            return 0L;
        }
        return diff;
    }

    /**
     * Takes a snapshot of the live connection using the current active type and passes it to
     * ConnectivityTracker.record. preTestCheck and the screen and idle receivers call this when
     * isConnectionTheSame reports a change.
     */
    public static void recordCurrentConnection() {
        ResultRecord current = ConnectivityTracker.snapshot(SdkState.appContext, System.currentTimeMillis(),
                ConnectionInformation.getActiveConnectionType(SdkState.appContext));
        ConnectivityTracker.record(SdkState.appContext, current);
    }

    /**
     * Compares the last stored connection row with the live network. No stored row counts as the
     * same, and so does any exception, so neither case leads to a new connection record.
     */
    public static boolean isConnectionTheSame() {
        try {
            Bundle conn = ConnectionTable.getLastConnectionInfo();
            if (!conn.getBoolean("status", false)) {
                return true;
            }
            String networkClass = conn.getString("C8");
            String networkMode = conn.getString("C6");
            String subId = conn.getString("C1");
            String simOp = conn.getString("C7");
            String sCellId = conn.getString("TC18");
            String lac = conn.getString("TC22");
            String cid = conn.getString("TC24");
            String tac = conn.getString("TC21");
            String pci = conn.getString("TC19");
            String sPsc = conn.getString("TC23");
            String sNetId = conn.getString("C0");
            String ecid = conn.getString("TC32");
            ConnectionType networkType = ConnectionInformation.getActiveConnectionType(SdkState.appContext);
            // C0 must equal the live type's rep number, and a different type returns false at
            // once. A C0 that does not parse throws and ends in the catch, which returns true.
            if (Integer.parseInt(sNetId) != networkType.getRepNumber()) {
                return false;
            }
            boolean same;
            switch (networkType) {
                // On Wi-Fi only the SSID is compared, against the stored C8 value. Failing to read
                // WifiInfo is logged and treated as a change.
                case WIFI:
                case WIFI_ROAMING: {
                    Context context = SdkState.appContext;
                    WifiHelper wifiHelper = WifiHelper.getInstance(context);
                    WifiInfo wifiInf;
                    try {
                        wifiInf = wifiHelper.getConnectionInfo();
                    } catch (ProbeException e) {
                        Diagnostics.logMessage(LogLevel.WARNING.high, TAG,
                                "isConnectionTheSame TUWifiManagerException failed to get WifiInfo: "
                                + e.getMessage(), e);
                        wifiInf = null;
                    }
                    if (wifiInf == null) {
                        return false;
                    }
                    same = ConnectionInformation.getWifiSsid(context, wifiInf).equals(networkClass);
                    break;
                }
                // On mobile and call-only types, the stored cell fields go to isSameCell, which
                // decides the result.
                case MOBILE:
                case MOBILE_ROAMING:
                case CALL_SERVICE_ONLY:
                case CALL_SERVICE_ONLY_ROAMING:
                    return ConnectionInformation.isSameCell(SdkState.appContext, networkType, networkMode,
                            simOp, subId, sCellId, lac, cid, tac, pci, sPsc, networkClass, ecid);
                default:
                    // Other types, such as NONE and UNKNOWN, count as unchanged.
                    return true;
            }
            return same;
        } catch (Exception e) {
            Logger.error(TAG, "ERROR in isConnectionTheSame.", e);
            return true;
        }
    }

    /**
     * Reports whether a usable location is known. Location services are connected when GPS is not
     * connected and location permission is granted, and again when no location is held while GPS
     * is disconnected or location is off.
     */
    public static boolean hasValidLocation() {
        boolean enoughLocation = false;
        if (!DeviceCapabilities.gpsConnected && UtilityFunctions.isLocationPermitted(SdkState.appContext, false)) {
            LocationService.connectLocationServices(ProcessStateHelper.isInBackground());
        }
        boolean hasLocation = DeviceCapabilities.hasLocation();
        if (!hasLocation) {
            if (!DeviceCapabilities.gpsConnected || !DeviceCapabilities.locationEnabled) {
                LocationService.connectLocationServices(ProcessStateHelper.isInBackground());
            }
            Logger.info(TAG, MessageBuilder.start("Location issue! GPS connected:").append(DeviceCapabilities.gpsConnected)
                    .append("Lat:").append(DeviceCapabilities.latitude).append(" Long:")
                    .append(DeviceCapabilities.longitude).toString());
            // With no location the result stays false after the state is logged.
            enoughLocation = hasLocation;
        } else {
            // With a location, every limit must pass. A minimumLocationAccuracy of 0 disables the
            // accuracy test; otherwise getAccuracy() must not exceed it, so with a limit of 50 an
            // accuracy of 30 passes and 80 fails. A minimumLocationAge of 0 disables the age test;
            // otherwise locationAge must not exceed it. requireGps needs getProvider() to return
            // 1.
            if ((SdkState.getCollector().minimumLocationAccuracy == 0
                    || SdkState.getCollector().minimumLocationAccuracy >= DeviceCapabilities.getAccuracy())
                    && (SdkState.getCollector().minimumLocationAge == 0
                    || !(SdkState.getCollector().minimumLocationAge < DeviceCapabilities.locationAge))
                    && (!SdkState.getCollector().requireGps || LocationService.getProvider() == 1)) {
                enoughLocation = true;
            }
        }
        return enoughLocation;
    }

    /**
     * Gates a start, in this order. QoS servers must exist. Then the check fails on the kill
     * switch, on a STOP state, on a disabled DCE, or on a stop request from API 26, which also
     * runs fullStop. It also fails on an invalid system time (isSystemTimeValid runs fullStop too)
     * or a failed DeviceMetrics time check. Last, checkVersionUpdate must pass, and it can rebuild
     * the database on a version change.
     */
    public static boolean canStart() {
        ArrayList servers = QoSSettings.getInstance(SdkState.appContext).getServers();
        if (servers != null && !servers.isEmpty()) {
            if (PreferenceStore.getBooleanPreference(SdkState.appContext, "tut_Kill_Switch_Activated")) {
                return false;
            }
            if ("STOP".equals(PreferenceStore.getSdkState(SdkState.appContext))) {
                return false;
            }
            if (!SdkPreferences.getDceEnabled(SdkState.appContext)) {
                return false;
            }
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1 && Flags.stopRequested) {
                try {
                    fullStop(true, false);
                } catch (Exception e) {
                    Logger.error(TAG, MessageBuilder.start("Attempt to stop SDK failed: ").append(e.getMessage()).toString(), e);
                }
                return false;
            }
            if (!isSystemTimeValid()) {
                return false;
            }
            if (!DeviceMetrics.isTimeValid(true, System.currentTimeMillis())) {
                return false;
            }
            return checkVersionUpdate(false, null);
        }
        return false;
    }

    /**
     * Listens for the local TU: Configuration_Refreshed broadcast. setUpFoundation registers it
     * before queuing a refresh, so the result has a receiver.
     */
    public static void registerDscRefreshReceiver() {
        if (!dscRefreshRegistered) {
            IntentFilter filter = new IntentFilter("TU: Configuration_Refreshed");
            LocalBroadcastManager.getInstance(SdkState.appContext).registerReceiver(dscReceiver, filter);
            dscRefreshRegistered = true;
        }
    }

    /**
     * Below API 23 the screen-on receiver is used, and from API 23 the device-idle receiver. Both
     * run on ThreadPool.handler, which ensureHandler creates before it is read. A failed
     * registration leaves the flag false, so a later call tries again.
     */
    public static void registerScreenReceivers() {
        try {
            if (!screenReceiverRegistered) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    IntentFilter filter = new IntentFilter("android.intent.action.SCREEN_ON");
                    Context context = SdkState.appContext;
                    BroadcastReceiver receiver = screenOnReceiver;
                    ThreadPool.ensureHandler();
                    UtilityFunctions.registerReceiverCompat(context, receiver, filter, ThreadPool.handler);
                } else {
                    IntentFilter filter = new IntentFilter("android.os.action.DEVICE_IDLE_MODE_CHANGED");
                    Context context = SdkState.appContext;
                    BroadcastReceiver receiver = deviceIdleReceiver;
                    ThreadPool.ensureHandler();
                    UtilityFunctions.registerReceiverCompat(context, receiver, filter, ThreadPool.handler);
                }
                screenReceiverRegistered = true;
            }
        } catch (Exception e) {
            Logger.info(TAG, "Exception while registering BroadcastReceivers.");
        }
    }

    /**
     * A cancelled java.util.Timer cannot schedule again, so after cancel and purge a fresh Timer
     * replaces it. No timer is created when none exists yet. Any Throwable returns false, and
     * scheduleExportTimer then schedules nothing.
     */
    public static boolean resetExportTimer() {
        synchronized (timerLock) {
            try {
                if (SdkState.getExportTimer() != null) {
                    SdkState.getExportTimer().cancel();
                    SdkState.getExportTimer().purge();
                    SdkState.exportTimer = new Timer();
                }
            } catch (OutOfMemoryError e) {
                return false;
            } catch (InternalError e) {
                return false;
            } catch (Throwable e) {
                return false;
            }
        }
        return true;
    }

    /**
     * periodicQosScheduled is cleared first, so schedulePeriodicQos can schedule again even if
     * replacing the timer fails. Errors here are swallowed.
     */
    public static void resetQosTimer() {
        synchronized (qosTestLock) {
            try {
                periodicQosScheduled = false;
                Timer timer = SdkState.timer;
                if (timer != null) {
                    timer.cancel();
                    SdkState.timer.purge();
                    SdkState.timer = new Timer();
                }
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Builds the diagnostics log sink from the session token, taking the stored deployment key
     * when the token is empty. With no token the method returns and loggingReady is left as it
     * was; an exception sets loggingReady to false. Logger.enabled is set to false first and is
     * not set back in this method.
     */
    public static void setUpLogging() {
        try {
            Context context = SdkState.appContext;
            Logger.enabled = false;
            if (SdkState.sessionToken.equals("") && SdkPreferences.getDeploymentKey(context) != null) {
                SdkState.sessionToken = SdkPreferences.getDeploymentKey(context);
            }
            String token = SdkState.sessionToken;
            if (token == null) {
                return;
            }
            // The SdkConfig for the session gets sdkId 17 and the app's version code.
            String sdkId = String.valueOf(17);
            String versionCode = String.valueOf(DeviceCapabilities.getVersionCode(context));
            Logger.sink = Diagnostics.createSession(new SdkConfig(context, token, sdkId, versionCode));
            Diagnostics.listener = new LogFactory();
            Logger.verbose = false;
            SdkState.loggingReady = true;
        } catch (Exception e) {
            SdkState.loggingReady = false;
        }
    }

    /**
     * cpuScore is reset to -16384 first. Above API 25 it stays at that value. Up to API 25 the
     * score is computed on the general executor, so readers see -16384 until that task finishes.
     */
    public static void updateCpuScore() {
        SdkState.cpuScore = -16384;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            return;
        }
        try {
            SdkState.getGenExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    SdkState.cpuScore = DeviceMetrics.getCpuScore();
                }
            });
        } catch (Exception e) {
            Logger.error(TAG, "Exception while submitting runnable to executor(CPU1).", e);
        }
    }

    /**
     * The stored meta config map is applied first, when any configuration preferences exist.
     * Receivers are then registered only while listenersRegistered is false. Each registration
     * sits in its own try, so one failure does not stop the others, and listenersRegistered
     * becomes true even if some of them failed.
     */
    public static void setUpReceivers() {
        ConfigStore cs = ConfigurationContainer.getConfigStore(SdkState.appContext, false, false);
        if (!cs.storage.preferences.getAll().isEmpty()) {
            Map<String, String> metaMap = ConfigurationContainer.getConfigMap(cs, "meta");
            if (metaMap != null) {
                try {
                    ConfigurationContainer.applyUpdateFrequency(metaMap, cs, true);
                } catch (Exception e) {
                    Logger.log(LogLevel.ERROR.low, "TNAT_SDK_ConfigurationContainer", "Error in setUpNATConfiguration()", e);
                }
            }
        }
        Logger.info(TAG, "Setting up receivers and listeners");
        if (!listenersRegistered) {
            try {
                Logger.info(TAG, "register receivers ");
                // The Wi-Fi scan receiver is created once, stamped with the current time, and
                // registered for SCAN_RESULTS only while collectingWifiScans is set.
                if (SdkState.getCollector().collectingWifiScans) {
                    if (SdkState.wifiScanReceiver == null) {
                        SdkState.wifiScanReceiver = new WifiScanReceiver2(System.currentTimeMillis());
                    }
                    if (SdkState.wifiScanReceiver != null) {
                        IntentFilter filter = new IntentFilter("android.net.wifi.SCAN_RESULTS");
                        Context context = SdkState.appContext;
                        WifiScanReceiver2 receiver = SdkState.wifiScanReceiver;
                        ThreadPool.ensureHandler();
                        UtilityFunctions.registerReceiverCompat(context, receiver, filter, ThreadPool.handler);
                    }
                }
            } catch (Exception e) {
                Logger.log(190, TAG, "Error in registering wifi scan receiver", e);
            }
            // The SDK's receiver goes first, so the tracker's record of the current connection,
            // sent as it registers, reaches it.
            try {
                if (!connectivityRegistered) {
                    IntentFilter filter = new IntentFilter("tusdk_7");
                    LocalBroadcastManager.getInstance(SdkState.appContext).registerReceiver(connectivityReceiver, filter);
                    connectivityRegistered = true;
                }
            } catch (Exception e) {
                Logger.log(190, TAG, "Error in registering app level connectivity change receiver", e);
            }
            try {
                // ConnectivityTracker is registered with the collector's location-restriction
                // flag.
                ConnectivityTracker.register(SdkState.appContext, SdkState.getCollector().isLocationRestricted());
            } catch (Exception e) {
                Logger.log(190, TAG, "Error in registering Utilities connectivity receiver", e);
            }
            try {
                registerDscRefreshReceiver();
            } catch (Exception e) {
                Logger.log(190, TAG, "Error in dsc refresh receiver", e);
            }
            listenersRegistered = true;
            // The high-priority start receiver is registered on the app context through
            // registerReceiverCompat rather than the local broadcast manager, and
            // unregisterHighPriorityReceiver removes it through the context as well.
            if (!highPriorityRegistered) {
                try {
                    Logger.info(TAG, "REG: High priority SDK receiver");
                    IntentFilter filter = new IntentFilter("tusdk_44");
                    Context context = SdkState.appContext;
                    BroadcastReceiver receiver = highPriorityReceiver;
                    ThreadPool.ensureHandler();
                    UtilityFunctions.registerReceiverCompat(context, receiver, filter, ThreadPool.handler);
                    highPriorityRegistered = true;
                } catch (Exception e) {
                    Logger.log(190, TAG, "Error in registering receiver", e);
                }
            }
            // Telephony listening, the cell monitor, the Wi-Fi helper, sensors and location
            // services are started last. stopReceivers stops them in its listenersRegistered
            // branch.
            AppServices.getInstance().startListening();
            CellNetworkMonitor.getInstance(SdkState.appContext);
            WifiHelper.getInstance(SdkState.appContext);
            SensorHub.start(SdkState.appContext);
            LocationService.connectLocationServices(ProcessStateHelper.isInBackground());
        }
    }

    /**
     * Re-enables queued work after pauseQueues. archiveIfNeeded calls it before queuing an
     * archive, startSdk calls it on start, and the export and connectivity receivers call it after
     * their handling.
     */
    public static void resumeQueues() {
        archiving = false;
        // The archiving flag and the queue switch are flipped together; pauseQueues sets them
        // the other way and also cancels queued tasks.
        NetworkTaskQueue.enabled.set(true);
        // ensureWorkerRunning is called after enabling the queue, so tasks waiting in it are
        // picked up.
        NetworkQueueExecutor.ensureWorkerRunning();
    }

    // Called by a DB insert dropped because an export or archive was flagged. A midExport flag
    // with no export queued or running under "_E_DB" is a leftover (exportDb's failed inline path
    // leaves it set), so it is cleared and later inserts go through.
    public static void unlockForExport() {
        // The queue lock makes the running-task check and the queued-task check one consistent
        // view, as in archiveIfNeeded.
        synchronized (NetworkTaskQueue.queue) {
            if (SdkState.midExport && !QueueMaintenance.isCurrentTag("_E_DB") && !QueueMaintenance.containsTag("_E_DB")) {
                SdkState.midExport = false;
            }
        }
    }

    /**
     * Holds back queued work during an export or archive: it sets archiving, disables the queue,
     * suspends ResultReporter, and removes queued tasks tagged _TP, _SR, _V and _TR. Tasks tagged
     * _E_DB, _A_DB or _DSC are not removed here.
     */
    public static void pauseQueues() {
        archiving = true;
        NetworkTaskQueue.enabled.set(false);
        ResultReporter.setSuspended(true);
        QueueMaintenance.eliminateByTag("_TP");
        QueueMaintenance.eliminateByTag("_SR");
        QueueMaintenance.eliminateByTag("_V");
        QueueMaintenance.eliminateByTag("_TR");
    }

    /**
     * The DSC and deployment-key receivers are removed regardless of listenersRegistered.
     * Everything else, including the export-complete receiver, is removed only while it is true.
     * The DK removal has its own catch, so a failure there does not skip the rest.
     */
    public static void stopReceivers() {
        try {
            if (dscRefreshRegistered && dscReceiver != null) {
                LocalBroadcastManager.getInstance(SdkState.appContext).unregisterReceiver(dscReceiver);
                dscRefreshRegistered = false;
            }
            try {
                if (dkCheckRegistered) {
                    LocalBroadcastManager.getInstance(SdkState.appContext).unregisterReceiver(dkCheckReceiver);
                    dkCheckRegistered = false;
                }
            } catch (Exception e) {
            }
            if (listenersRegistered) {
                Logger.info(TAG, "stop receivers  ");
                if (exportReceiverRegistered && exportCompleteReceiver != null) {
                    Logger.info(TAG, "unregister Export Complete Receiver");
                    LocalBroadcastManager.getInstance(SdkState.appContext).unregisterReceiver(exportCompleteReceiver);
                    exportReceiverRegistered = false;
                }
                try {
                    if (screenReceiverRegistered) {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                            SdkState.appContext.unregisterReceiver(screenOnReceiver);
                        } else {
                            SdkState.appContext.unregisterReceiver(deviceIdleReceiver);
                        }
                        screenReceiverRegistered = false;
                    }
                } catch (Exception e) {
                    Logger.info(TAG, "Exception while unregistering BroadcastReceivers.");
                }
                unregisterHighPriorityReceiver();
                // The Wi-Fi scan receiver is unregistered only if collectingWifiScans is still set
                // on the current collector.
                if (SdkState.getCollector().collectingWifiScans && SdkState.wifiScanReceiver != null) {
                    SdkState.appContext.unregisterReceiver(SdkState.wifiScanReceiver);
                }
                Context context = SdkState.appContext;
                // The tracker's lastType, lastTac, lastTimestamp and remaining state are reset.
                // With lastTimestamp at -32768, the first snapshot after the next registration
                // counts as newer in checkIfShouldInsertConnectionInfo.
                if (ConnectivityTracker.registered) {
                    context.unregisterReceiver(ConnectivityTracker.receiver);
                    ConnectivityTracker.lastType = ConnectionType.UNKNOWN;
                    ConnectivityTracker.lastTac = "-16384";
                    ConnectivityTracker.reset();
                    ConnectivityTracker.lastTimestamp = -32768;
                    ConnectivityTracker.registered = false;
                }
                SensorHub.stop();
                WifiHelper.release();
                if (connectivityRegistered && connectivityReceiver != null) {
                    LocalBroadcastManager.getInstance(SdkState.appContext).unregisterReceiver(connectivityReceiver);
                    connectivityRegistered = false;
                }
                unregisterArchiveReceiver();
                AppServices.getInstance().stopListening();
                CellNetworkMonitor.release();
                listenersRegistered = false;
            }
        } catch (Exception e) {
            Logger.warn(TAG, "Error stopping receivers");
        }
    }

    /**
     * Removes the local archive-complete receiver if it is registered. ArchiveCompleteReceiver
     * calls this on itself once an archive has finished.
     */
    public static void unregisterArchiveReceiver() {
        if (archiveReceiverRegistered && archiveCompleteReceiver != null) {
            LocalBroadcastManager.getInstance(SdkState.appContext).unregisterReceiver(archiveCompleteReceiver);
            archiveReceiverRegistered = false;
        }
    }

    /**
     * The flag is cleared only after a successful unregister with a non-null receiver and context,
     * so a failed attempt is tried again by the next call.
     */
    public static void unregisterHighPriorityReceiver() {
        if (highPriorityRegistered) {
            try {
                if (highPriorityReceiver != null && SdkState.appContext != null) {
                    Logger.info(TAG, "UNREG: High priority SDK receiver");
                    SdkState.appContext.unregisterReceiver(highPriorityReceiver);
                    highPriorityRegistered = false;
                }
            } catch (Exception e) {
                Logger.error(TAG, "Error in UNREGISTERING receiver", e);
            }
        }
    }

    /**
     * An invalid system time stops the SDK completely (fullStop with no stop test) before
     * returning false. Callers such as canStart, requestQosTest, preTestCheck and
     * ConnectivityReceiver therefore halt it as a side effect.
     */
    public static boolean isSystemTimeValid() {
        if (!UtilityFunctions.isSystemTimeValid()) {
            try {
                fullStop(false, false);
            } catch (Exception e) {
                Logger.error(TAG, MessageBuilder.start("Couldnt stop SDK after failed time validation ")
                        .append(e.getMessage()).toString(), e);
            }
            Logger.warn(TAG, MessageBuilder.start("Could not get valid system time: ")
                    .append(System.currentTimeMillis()).toString());
            return false;
        }
        return true;
    }

    /**
     * Runs only on a stable network type. If video over Wi-Fi is enabled and Wi-Fi is connected
     * (or Ethernet, when it counts as Wi-Fi), the test also needs the Wi-Fi state permission and
     * working internet; without them the method returns without trying cellular. Cellular is used
     * only when the Wi-Fi branch does not apply.
     */
    public static void runVideoTest(long ts, int connection) {
        if (!UtilityFunctions.isStableNetworkType(SdkState.networkClass)) {
            return;
        }
        if (SdkState.getCollector().videoTestOverWifiEnabled
                && ConnectionInformation.isWifiConnected(SdkState.appContext, SdkState.getCollector().ethernetAsWifiEnabled)) {
            if (!UtilityFunctions.wifiStatePermission || !UtilityFunctions.hasValidWifiInternet(SdkState.appContext)) {
                return;
            }
            MeasurementScheduler.queueVideoTest(ts, connection);
        } else if (SdkState.getCollector().videoTestOverCellularEnabled && ConnectionInformation.isOnMobileNetwork(SdkState.appContext)) {
            MeasurementScheduler.queueVideoTest(ts, connection);
        }
    }

    /**
     * Listens on the local tusdk_12 broadcast. DkCheckReceiver unregisters itself after handling
     * one result.
     */
    public static void registerDkCheckReceiver(Context context) {
        if (!dkCheckRegistered) {
            IntentFilter filter = new IntentFilter("tusdk_12");
            LocalBroadcastManager.getInstance(context).registerReceiver(dkCheckReceiver, filter);
            dkCheckRegistered = true;
        }
    }

    /**
     * stop runs while appContext is still set. Then the thread pool, the queue and both executors
     * are shut down, and appContext and networkInfo are cleared; initialize sets the context
     * again. insertOnStop yields an OnStop test only when the SDK was running.
     */
    public static void fullStop(boolean insertOnStop, boolean resetInitialization) throws TUException {
        ProcessStateHelper.unregister(SdkState.appContext, SdkState.getCellInfoCollector());
        stop(Flags.running && insertOnStop, resetInitialization, true, false);
        ThreadPool.shutdown();
        QueueMaintenance.clearQueue();
        SdkState.getDbExecutor().shutdown();
        SdkState.getGenExecutor().shutdown();
        SdkState.appContext = null;
        SdkState.networkInfo = null;
    }

    /**
     * The DK receiver is registered before checkDeploymentKey, so the result of a submitted check
     * reaches DkCheckReceiver. The check then decides between submitting the key, reporting
     * failure, or going straight to setUpFoundation without a configuration download.
     */
    public static void initialize(String dkToken, Context ctx, boolean shouldAttemptDscDownload, boolean shouldForceDkDownload) {
        SdkState.appContext = ctx;
        Logger.setStartTime(System.currentTimeMillis());
        // With the kill switch on, initialization reports failure and broadcasts stop.
        if (PreferenceStore.getBooleanPreference(ctx, "tut_Kill_Switch_Activated")) {
            sendInitializationComplete(ctx, false, false);
            UtilityFunctions.broadcastStop(ctx, false);
            return;
        }
        registerDkCheckReceiver(ctx);
        Bundle dkCheckMap = checkDeploymentKey(ctx, dkToken);
        if (dkCheckMap.getBoolean("TNAT: SHOULD_CHECK")) {
            DeploymentKeyManager.submitDeploymentKey(ctx, dkToken, true, shouldAttemptDscDownload, shouldForceDkDownload);
        } else if (dkCheckMap.getBoolean("TNAT: SHOULD_SHUTDOWN")) {
            sendInitializationComplete(ctx, false, false);
        } else if (!dkCheckMap.getBoolean("TNAT: SHOULD_CHECK")) {
            // shouldForceDkDownload marks the SDK initialized before setUpFoundation runs.
            if (shouldForceDkDownload) {
                Flags.initialized = true;
            }
            setUpFoundation(ctx, false);
        }
    }

    /**
     * Prepares the SDK without starting collection: token, permissions, logging, database, version
     * and clean-stop checks, then an optional configuration refresh and the
     * initialization-complete broadcast. A failed check also sets DB_FAILURE_PREFERENCE, so the
     * next call rebuilds the database instead of opening it. Every failure, including an
     * exception, ends in fullStop.
     */
    public static void setUpFoundation(Context ctx, boolean shouldAttemptDscDownload) {
        try {
            SdkState.sessionToken = SdkPreferences.getDeploymentKey(ctx);
            UtilityFunctions.wifiStatePermission = UtilityFunctions.hasPermission(ctx, "android.permission.ACCESS_WIFI_STATE");
            UtilityFunctions.networkStatePermission = UtilityFunctions.hasPermission(ctx, "android.permission.ACCESS_NETWORK_STATE");
            UtilityFunctions.initialize(ctx);
            ProcessStateHelper.refreshState(ctx);
            SdkState.appContext = ctx;
            setUpLogging();
            Logger.info(TAG, "SET UP NAT FOUNDATION shouldAttemptDSCDownload = " + shouldAttemptDscDownload);
            boolean dbInitSuccess;
            if (PreferenceStore.getBooleanPreference(ctx, "tut:DB_FAILURE_PREFERENCE")) {
                PreferenceStore.setBooleanPreference(ctx, "tut:DB_FAILURE_PREFERENCE", false);
                dbInitSuccess = ConfigReader.rebuildDatabase();
            } else {
                dbInitSuccess = ConfigReader.openDatabase(false);
            }
            // Opening the database, handling the version and closing a connection left open by an
            // earlier run must all succeed. checkVersionUpdate runs only after the database
            // opened.
            if (!dbInitSuccess || !checkVersionUpdate(false, null) || !wasStoppedCleanly()) {
                Logger.info(TAG, "Initialize DB/SDK UPGRADE/Connection close failed");
                PreferenceStore.setBooleanPreference(ctx, "tut:DB_FAILURE_PREFERENCE", true);
                fullStop(false, false);
                return;
            }
            if (SdkState.deviceState == null) {
                SdkState.deviceState = new DeviceCapabilities<>();
            }
            // ARCHIVING_IN_PROGRESS still set means an archive did not finish, so the tables are
            // cleared and the flag is reset.
            if (PreferenceStore.getBooleanPreference(ctx, "ARCHIVING_IN_PROGRESS")) {
                Logger.info(TAG, "Clearing DB tables due to pending archive flag.");
                DatabaseUtils.clearDatabase(SdkState.getDatabase());
                PreferenceStore.setArchivingInProgress(ctx, false);
            }
            // Both export-failure flags start as false on each setup, which makes shouldExport use
            // the randomized interval.
            PreferenceStore.setBooleanPreference(ctx, "LAST_EXPORT_FAILED", false);
            PreferenceStore.setBooleanPreference(ctx, "FIRST_SUCCESS_EXPORT_AFTER_FAIL", false);
            SdkState.enabled = SdkPreferences.getDceEnabled(ctx);
            // lastDevConfig is the revision that archiveIfNeeded compares with the stored TD54
            // value; it is -16384 when the preference is missing.
            SdkState.lastDevConfig = PreferenceStore.getPreferenceString(ctx, "dev_config_r1", "-16384");
            // The queue is enabled here because the configuration RefreshTask below runs through
            // it.
            NetworkTaskQueue.enabled.set(true);
            NetworkQueueExecutor.ensureWorkerRunning();
            dscUpdate:
            {
                // A refresh happens only when one is requested and dynamic configuration is
                // enabled, and only when getTimeUntilNextExport returns 0. A non-zero time or an
                // exception leaves the block without a refresh.
                if (shouldAttemptDscDownload && PreferenceStore.getBooleanPreferenceWithDefault(SdkState.appContext,
                        "TNAT_SDK_AutomationConfiguration.isDynamicConfigurationEnabled()", Defaults.dynamicConfigDefault)) {
                    registerDscRefreshReceiver();
                    try {
                        if (getTimeUntilNextExport() != 0L) {
                            break dscUpdate;
                        }
                    } catch (Exception e) {
                        break dscUpdate;
                    }
                    Logger.info(TAG, "UPDATE DSC");
                    // The DSC expiry is reset to 0, a RefreshTask is published under _DSC and
                    // dscProfileRequested is set. startSdk then refuses to run until stop or
                    // DkCheckReceiver clears the flag.
                    Flags.initialized = true;
                    SdkPreferences.setStringPref(ctx, null, "LastDSCExpiryTime", String.valueOf(0));
                    Context appCtx = SdkState.appContext;
                    Logger.info("TNAT_SDK_ConfigurationContainer", "DOWNLOAD AND PROCESS DSC");
                    QueueMaintenance.publish(new RefreshTask(appCtx), "_DSC");
                    dscProfileRequested = true;
                }
            }
            Logger.info(TAG, "SEND INITIALIZATION COMPLETE BROADCAST. DSCProfileRequested: " + dscProfileRequested);
            sendInitializationComplete(ctx, true, dscProfileRequested);
        } catch (Exception e) {
            Logger.error(TAG, "Exception in sdk setup. ", e);
            try {
                fullStop(false, false);
            } catch (TUException te) {
            }
        }
    }

    /**
     * Closes a connection row that the previous run left without an end time (a C5 of 0). No
     * current connection, or one that is already closed, counts as clean. The end time comes from
     * the last QoS row when that row belongs to the connection, and otherwise from the
     * connection's own C4. For connection 7 with a last QoS row of CID 7 and CD 5000 the end is
     * 5000; with CID 5 it is C4 of connection 7. The result is false only when updateEndTimestamp
     * returns -32768.
     */
    public static boolean wasStoppedCleanly() {
        int curConnID = ConnectionTable.getConnectionId();
        boolean stoppedOK = true;
        if (curConnID == -1) {
            return true;
        }
        if (ConnectionTable.getTimestamp(curConnID, "C5") == 0L) {
            Bundle map = new Bundle();
            long unset = -32768;
            String qosTable = DbTable.TNAT_DB_QOS.getTableName();
            if (!TextUtils.isEmpty(qosTable)) {
                Cursor c = null;
                try {
                    SQLiteDatabase db = SdkState.getDatabase();
                    if (db == null) {
                        map.putInt("CID", -32768);
                        map.putLong("CD", unset);
                    } else {
                        // Reads CID and CD of the newest QoS row (highest _id) as strings. A
                        // missing database, no row, an error or empty values all give -32768.
                        c = db.rawQuery("Select CID, CD FROM " + qosTable + " ORDER BY _id DESC LIMIT 1", new String[0]);
                        if (!c.moveToFirst()) {
                            map.putInt("CID", -32768);
                            map.putLong("CD", unset);
                        } else {
                            String cid = c.getString(0);
                            String cd = c.getString(1);
                            long lastQoS = cd != null && !cd.equals("") ? Long.parseLong(cd) : unset;
                            map.putInt("CID", cid != null && !cid.equals("") ? Integer.parseInt(cid) : -32768);
                            map.putLong("CD", lastQoS);
                        }
                    }
                } catch (Exception e) {
                    Logger.error("TNAT_DBTABLE_QoS", "Error retrieving start and connID of last qos test", e);
                    map.putInt("CID", -32768);
                    map.putLong("CD", unset);
                } finally {
                    DatabaseUtils.closeQuietly(c);
                }
            } else {
                map.putInt("CID", -32768);
                map.putLong("CD", unset);
            }
            int endingQoSConnID = map.getInt("CID", -1);
            long endingQoSLastTime = map.getLong("CD", -1L);
            // A last QoS row from another connection returns at once with the result of the
            // C4-based update.
            if (endingQoSConnID != curConnID) {
                return ConnectionTable.updateEndTimestamp(ConnectionTable.getTimestamp(curConnID, "C4")) != -32768;
            }
            if (ConnectionTable.updateEndTimestamp(endingQoSLastTime) == -32768) {
                stoppedOK = false;
            }
        }
        return stoppedOK;
    }

    /**
     * Starts at most once per process, guarded by repairStarted. ResultReporter is cancelled
     * before the repair begins.
     */
    public static void startDbAutoRepair(int reason) {
        if (!SdkState.repairStarted) {
            SdkState.repairStarted = true;
            try {
                ResultReporter.cancelled.set(true);
                DbErrorHandler.startAutoRepair(SdkState.appContext, reason);
            } catch (Exception e) {
                Logger.error(TAG, "Exception while attempting to start DBAutoRepair.", e);
            }
        }
    }

    /**
     * Failure records the NOT_STARTED state, and success marks the SDK initialized. The local
     * NAT_6 broadcast carries success in NAT_7 and the refresh request in NAT_8.
     */
    public static void sendInitializationComplete(Context ctx, boolean success, boolean dscRequested) {
        if (!success) {
            PreferenceStore.setStringPreference(ctx, "tut_sdk_state", "NOT_STARTED");
        } else {
            Flags.initialized = true;
        }
        Intent initComplete = new Intent("NAT_6");
        initComplete.putExtra("NAT_7", success);
        initComplete.putExtra("NAT_8", dscRequested);
        LocalBroadcastManager.getInstance(ctx).sendBroadcast(initComplete);
    }

    /**
     * Milliseconds since the last successful export, or since the last attempt. A missing
     * preference reads as 0, so the result is the current epoch time, far above any interval:
     * shouldExport then passes its interval test, and scheduleExportTimer uses a delay of 0.
     */
    public static long timeSinceLastExport(boolean successfulOnly) {
        long lastRunCheck = successfulOnly
                ? PreferenceStore.getLongOrZero(SdkState.appContext, "Last_Export_Time")
                : PreferenceStore.getLongOrZero(SdkState.appContext, "Last_Export_Attempt");
        return System.currentTimeMillis() - lastRunCheck;
    }

    /**
     * From API 30, logs ANR exits that mention this app's package and have not been logged before.
     * Logged exit timestamps are kept as a comma-separated list in preferences. A bad entry stops
     * parsing, and the entries read before it are kept.
     */
    public static void recordAnrExits(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return;
        }
        ArrayList<Long> timestamps = new ArrayList<>();
        try {
            String stored = context.getSharedPreferences("TUApplicationExitInfoV2", 0)
                    .getString("ANR_TIMESTAMPS_PREF_KEY", "");
            StringTokenizer tokenizer = new StringTokenizer(stored, ",");
            while (tokenizer.hasMoreTokens()) {
                timestamps.add(Long.valueOf(Long.parseLong(tokenizer.nextToken())));
            }
        } catch (Exception e) {
            ErrorLogger.logError(e, MessageBuilder.start("Exception reading ANR prefs: "), LogLevel.WARNING.low,
                    "TUApplicationExitInfo", e);
        }
        int size = timestamps.size();
        // AppExitHistory is created lazily and kept in ActivityManagerBase.settings.
        if (ActivityManagerBase.settings == null) {
            ActivityManagerBase.settings = new AppExitHistory();
        }
        for (ApplicationExitRecord exit : ActivityManagerBase.settings.getExitReasons()) {
            if (exit.getReasonName().equals("REASON_ANR")) {
                String description = exit.description;
                if (!description.equals("-16384") && !exit.description.equals("-32768")) {
                    String serviceName = "";
                    boolean contains;
                    try {
                        serviceName = AnaSDKService.class.getName();
                        // The prefix runs up to the first dot at or after index 4 of the service
                        // class name; for a.bcdef.x.Y it is a.bcdef. Exits whose description
                        // contains the prefix count. A name without such a dot makes substring
                        // throw, and that exit is skipped.
                        String prefix = serviceName.substring(0, serviceName.indexOf('.', 4));
                        contains = exit.description.contains(prefix);
                    } catch (Exception e) {
                        ErrorLogger.logError(e, new StringBuilder().append("Programming error - wrong service class name: ")
                                .append(serviceName).append(" Exception: "), LogLevel.ERROR.high, "TUApplicationExitInfo", e);
                        continue;
                    }
                    // Each new ANR is logged once, and its timestamp joins the list so that later
                    // starts skip it.
                    if (contains && !timestamps.contains(exit.timestamp)) {
                        Diagnostics.logMessage(LogLevel.WARNING.high, "TUApplicationExitInfo",
                                MessageBuilder.start("ANR: ").append(exit.toString()).toString(), null);
                        timestamps.add(Long.valueOf(exit.timestamp));
                    }
                }
            }
        }
        // The list is written back only when something was added.
        if (!timestamps.isEmpty() && size != timestamps.size()) {
            ApplicationExitRecord.saveAnrTimestamps(context, timestamps);
        }
    }

    /**
     * Decides the next step for a deployment key and returns it as SHOULD_CHECK and
     * SHOULD_SHUTDOWN. Checking is the default. It is skipped when the key matches the stored one,
     * the SDK version did not change, and the key is neither past its expiry nor flagged expired;
     * it is also skipped when a shutdown is decided.
     */
    public static Bundle checkDeploymentKey(Context context, String dkToken) {
        String storedKey = SdkPreferences.getDeploymentKey(context);
        if (storedKey == null) {
            storedKey = "NOT_SET";
        }
        boolean shouldCheck = true;
        boolean shouldShutdown = false;
        if (storedKey.equals(dkToken) && !isSdkUpgrade(context) && !isSdkDowngrade(context)) {
            boolean expired = DeploymentKeyManager.isDkExpired(context);
            // The expiration time is stored in seconds and multiplied by 1000 to compare with
            // milliseconds.
            boolean pastExpiry = System.currentTimeMillis() > DeploymentKeyManager.getExpirationTime(context) * 1000L;
            if (!pastExpiry && !expired) {
                shouldCheck = false;
            } else if (pastExpiry && expired) {
                long lastCheck = PreferenceStore.getLongOrZero(context, "LAST_DK_CHECK_TIME_PREFERENCE");
                if (lastCheck != 0L && System.currentTimeMillis() - lastCheck < 86400000L) {
                    try {
                        fullStop(true, false);
                    } catch (Exception e) {
                        ErrorLogger.logError(e, MessageBuilder.start("Performing fullStop() failed: "),
                                LogLevel.WARNING.high, TAG, e);
                    }
                    shouldCheck = false;
                    shouldShutdown = true;
                }
            }
        } else {
            // A new or changed key, or a version change, resets the stored expiry time and the
            // expired flag. Only when a different key was stored is the configuration update
            // metadata set to 0 and the update check reset.
            try {
                if (!storedKey.equals("NOT_SET") && !storedKey.equals(dkToken)) {
                    ConfigStore.DscUpdateMeta client = new ConfigStore(context).metaStore;
                    String newExpire = Long.toString(0L);
                    ((SharedPrefsStore) client.store).put("updateManagerMeta", newExpire);
                    AutomationConfig.resetUpdateCheck(true);
                }
                DeploymentKeyManager.setExpirationTime(context, 0L);
                DeploymentKeyManager.setDkExpired(context, false);
            } catch (Exception e) {
                ErrorLogger.logError(e, MessageBuilder.start("Failed to reset DK expired flag:"),
                        LogLevel.WARNING.high, TAG, e);
            }
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("TNAT: SHOULD_CHECK", shouldCheck);
        bundle.putBoolean("TNAT: SHOULD_SHUTDOWN", shouldShutdown);
        return bundle;
    }

    public static boolean isSdkUpgrade(Context context) {
        String stored = UtilityFunctions.getSdkVersionString(context, "");
        String[] current = "12.3.6".split("\\.");
        String[] previous = stored.split("\\.");
        int i;
        for (i = 0; i < current.length && i < previous.length && current[i].equals(previous[i]); i++) {
        }
        if (i < current.length && i < previous.length) {
            return Integer.signum(Integer.valueOf(current[i]).compareTo(Integer.valueOf(previous[i]))) > 0;
        }
        return Integer.signum(current.length - previous.length) < 0;
    }

    /**
     * Re-arms the periodic export timer when periodic export is enabled. The period is
     * randomizedExportFrequency minutes. The first delay is 0 when immediate; otherwise it is
     * exportFrequency minutes, reduced by the time since the last export attempt unless fullDelay
     * is set. With exportFrequency 60 and an attempt 20 minutes ago the delay is 40 minutes; 90
     * minutes ago it is 0.
     */
    public static void scheduleExportTimer(boolean fullDelay, boolean immediate) {
        synchronized (timerLock) {
            try {
                // A failed reset skips scheduling and leaves the timer as it was.
                if (resetExportTimer()) {
                    if (SdkState.getCollector().periodicExportEnabled) {
                        int period = SdkState.getCollector().randomizedExportFrequency * 60000;
                        long delay;
                        if (!immediate) {
                            delay = SdkState.getCollector().exportFrequency * 60 * 1000L;
                            if (!fullDelay) {
                                long elapsed = timeSinceLastExport(false);
                                if (elapsed < delay) {
                                    delay -= elapsed;
                                } else {
                                    delay = 0L;
                                }
                            }
                        } else {
                            delay = 0L;
                        }
                        Logger.info(TAG, "Start export timer in " + String.valueOf(delay / 1000L) + "s");
                        // The task reads the two flags when it fires, not when it is scheduled, so
                        // a later call overwrites them.
                        firstExportPending = !immediate;
                        forceExportPending = immediate;
                        SdkState.getExportTimer().schedule(new TimerTask() {
                            @Override
                            public void run() {
                                try {
                                    exportDb(forceExportPending, false, firstExportPending);
                                    if (firstExportPending) {
                                        firstExportPending = false;
                                    }
                                    if (forceExportPending) {
                                        forceExportPending = false;
                                    }
                                } catch (Exception e) {
                                    Logger.error(TAG, "Error starting Export Timer", e);
                                }
                            }
                        }, delay, period);
                    }
                    return;
                }
            } catch (IllegalStateException e) {
                Logger.error(TAG, "Can't schedule Export Timer", e);
                return;
            } catch (Exception e) {
                Logger.error(TAG, "Can't schedule Export Timer: " + e.getMessage(), e);
                return;
            }
        }
    }

    /**
     * Sends the start request as the global tusdk_45 broadcast, with both tokens, the terms flag
     * and the sender's package name.
     */
    public static void sendStartSdkBroadcast(String userDeploymentToken, String lastUserDepToken, boolean terms, Context context) {
        Intent runIntent = new Intent("tusdk_45");
        runIntent.putExtra("NAT_10", userDeploymentToken);
        runIntent.putExtra("NAT_11", lastUserDepToken);
        runIntent.putExtra("NAT_12", terms);
        runIntent.putExtra("tusdk_49", context.getPackageName());
        context.sendBroadcast(runIntent);
    }

    /**
     * Schedules one DataCollectionTask for all enabled periodic tests, unless one is already
     * scheduled. The first run waits the smallest enabled interval in seconds, and the task then
     * runs every second. Throughput and server-response intervals are randomised with their own
     * factors. With server response at 300, throughput at 600 and video at 900, the delay is 300
     * s. A running minimum of 0 is replaced by the next enabled interval.
     */
    public static void schedulePeriodicQos() {
        if (!periodicQosScheduled) {
            Logger.info(TAG, "Resetting timer for periodic QOS.");
            resetQosTimer();
            boolean scheduleHttp = SdkState.getCollector().periodicThroughputTestEnabled;
            boolean scheduleLocation = SdkState.getCollector().periodicServerResponseTestEnabled;
            boolean scheduleCall = SdkState.getCollector().periodicVideoTestEnabled;
            boolean schedulePassive = SdkState.getCollector().periodicPassiveTestEnabled;
            if (scheduleHttp || scheduleLocation || scheduleCall || schedulePassive) {
                periodicQosScheduled = true;
                int interval;
                if (scheduleLocation) {
                    interval = UtilityFunctions.randomizeWithinPercent(SdkState.getCollector().periodicServerResponseTestFrequency,
                            SdkState.getCollector().periodicServerResponseTestRandomizationFactor);
                    locationTestInterval = interval;
                } else {
                    interval = 0;
                }
                if (scheduleHttp) {
                    int httpInterval = UtilityFunctions.randomizeWithinPercent(SdkState.getCollector().periodicThroughputTestFrequency,
                            SdkState.getCollector().periodicThroughputTestRandomizationFactor);
                    httpTestInterval = httpInterval;
                    if (interval > httpInterval || interval == 0) {
                        interval = httpInterval;
                    }
                }
                if (scheduleCall) {
                    int callInterval = SdkState.getCollector().periodicVideoTestFrequency;
                    callTestInterval = callInterval;
                    if (interval > callInterval || interval == 0) {
                        interval = callInterval;
                    }
                }
                if (schedulePassive) {
                    int passiveInterval = SdkState.getCollector().periodicPassiveTestFrequency;
                    passiveTestInterval = passiveInterval;
                    if (interval > passiveInterval || interval == 0) {
                        interval = passiveInterval;
                    }
                }
                minQosIntervalSeconds = interval;
                qosCountdownA = interval;
                qosCountdownB = interval;
                qosCountdownC = interval;
                // DataCollectionTask receives the flags in the order throughput, server response,
                // passive, video.
                SdkState.timer.schedule(new DataCollectionTask(scheduleHttp, scheduleLocation, schedulePassive, scheduleCall),
                        interval * 1000L, 1000L);
            }
        }
    }

    /**
     * Runs only while Flags.running is set. The CPU score is reset before the checks so that a
     * fresh score can be computed.
     */
    public static void startQosTest(boolean runThroughput, boolean videoTest, long timeStamp, CollectionTrigger trigger) {
        synchronized (qosLock) {
            if (Flags.running) {
                updateCpuScore();
                preTestCheck(runThroughput, videoTest, timeStamp, trigger);
            }
        }
    }

    /**
     * After a valid time check, runs a test that allows throughput and then makes sure the
     * periodic schedule exists; schedulePeriodicQos does nothing if one is already scheduled.
     * Exceptions are logged.
     */
    public static void requestQosTest(CollectionTrigger trigger, long cts) {
        synchronized (qosTestLock) {
            try {
                if (Flags.running) {
                    if (!isSystemTimeValid()) {
                        return;
                    }
                    startQosTest(true, false, cts, trigger);
                    schedulePeriodicQos();
                    return;
                }
            } catch (Exception e) {
                Logger.log(190, TAG, "Error in start qos test", e);
                return;
            }
        }
    }

    /**
     * The lock serialises the row count and the insert, so two callers do not both see an empty
     * table.
     */
    public static void insertDeviceInfoIfNeeded(long ts) {
        synchronized (deviceInfoLock) {
            Logger.info(TAG, "Check if device info is needed.");
            if (DatabaseUtils.countRows(SdkState.getDatabase(), DeviceTable.TABLE_NAME) == 0) {
                InsertDataHelper.insertDeviceInfo(DeviceInfo2.getDeviceId(SdkState.appContext), ts);
            }
        }
    }

    /**
     * Filters a test request before it runs. It returns quietly when an export or archive is in
     * progress, when archiveIfNeeded starts one, when canExport refuses the trigger, when the
     * connection changed, when location or system time is invalid, or when the connection id is 0.
     * A failed DeviceMetrics time check also stops the SDK.
     */
    public static void preTestCheck(boolean runThroughput, boolean videoTest, long timeStamp, CollectionTrigger trigger) {
        Logger.info("Processing Test", "TP: " + runThroughput + ", Vid: " + videoTest + ", Trigger: " + trigger.toString());
        try {
            boolean midExport = SdkState.midExport;
            boolean midArchive = SdkState.midArchive;
            if (midExport || midArchive) {
                Logger.info(TAG, "Exit because of: midExport= " + midExport + " midArchive= " + midArchive);
                return;
            }
            Logger.info(TAG, "Processing TEST request");
            if (archiveIfNeeded(System.currentTimeMillis())) {
                return;
            }
            if (!DatabaseUtils.canExport(trigger, SdkState.appContext)) {
                return;
            }
            long occurredTime = System.currentTimeMillis();
            if (!DeviceMetrics.isTimeValid(false, occurredTime)) {
                fullStop(false, false);
                return;
            }
            // A timeStamp of 0 means now, and the same value is used for the device row and the
            // test.
            if (timeStamp == 0L) {
                timeStamp = occurredTime;
            }
            insertDeviceInfoIfNeeded(UtilityFunctions.millisToSeconds(timeStamp));
            // A changed connection is recorded and this request is dropped, so the test never runs
            // against the previous connection row.
            if (!isConnectionTheSame()) {
                recordCurrentConnection();
                return;
            }
            if (SdkState.midExport) {
                return;
            }
            if (!hasValidLocation() || !isSystemTimeValid()) {
                return;
            }
            // A connectionId of 0 is treated as invalid and ends the request.
            int connection = SdkState.connectionId;
            if (connection == 0) {
                Logger.info(TAG, "Connection: 0 - invalid");
                return;
            }
                        // videoTest selects the video path, and every other request goes to
                        // runQosTests.
                        if (videoTest) {
                runVideoTest(timeStamp, connection);
            } else {
                runQosTests(runThroughput, trigger, timeStamp, connection);
            }
            Logger.info(TAG, "TEST REQUEST ON " + SdkState.networkClass.name() + " connection.");
        } catch (Exception e) {
            Logger.log(190, TAG, MessageBuilder.start("Error in preTestCheck()").append(e.getMessage()).toString(), e);
        }
    }

    /**
     * Queues a connection row under connectionLock while the SDK is running. It returns false when
     * archiveIfNeeded acted, when connectionTableEmpty is set, or when the SDK is not running. It
     * returns true once the insert is handed to InsertDataHelper.runAsync. ts is in milliseconds,
     * and a null record means a live snapshot is taken.
     */
    public static boolean checkIfShouldInsertConnectionInfo(long ts, ResultRecord record, boolean fromStart, boolean fromArchiving, boolean fromExport) {
        synchronized (connectionLock) {
            Logger.info(TAG, "In checkIfShouldInsertConnectionInfo; fromStart: " + fromStart + ", afterArchive:" + fromArchiving);
            if (Flags.running) {
                if (archiveIfNeeded(ts)) {
                    return false;
                }
                if (SdkState.connectionTableEmpty) {
                    return false;
                }
                // An empty connection table name sets connectionTableEmpty, which blocks later
                // calls at the check above; the current call continues.
                if (TextUtils.isEmpty(ConnectionTable.CONNECTION_TABLE)) {
                    SdkState.connectionTableEmpty = true;
                }
                // lastConnectionTime only moves forward. ConnectivityReceiver and
                // insertPassiveTest use it to reject older events.
                if (SdkState.lastConnectionTime <= ts) {
                    SdkState.lastConnectionTime = ts;
                }
                ResultRecord current;
                if (record == null) {
                    ConnectionType type = ConnectionInformation.getActiveConnectionType(SdkState.appContext);
                    current = ConnectivityTracker.snapshot(SdkState.appContext, ts, type);
                } else {
                    current = record;
                }
                ConnectionInformation.createConnectionReporter(SdkState.appContext, current,
                        current.connectionType == ConnectionType.WIFI || current.connectionType == ConnectionType.WIFI_ROAMING, false, ts);
                // The tracker is updated and published only for a time newer than its last one.
                if (ConnectivityTracker.lastTimestamp < ts) {
                    ConnectivityTracker.lastTimestamp = ts;
                    ConnectivityTracker.update(current.networkType, current.cellId, current.areaCode, current.signalStrength,
                            current.signalQuality, current.timingAdvance, current.asuLevel, current.signalLevel,
                            current.signalToNoise, current.wifiSecurity);
                    ConnectivityTracker.lastTac = current.networkOperator;
                    ConnectivityTracker.lastType = current.connectionType;
                    ConnectivityTracker.publish();
                }
                current.fromStart = fromStart;
                current.afterArchive = fromArchiving;
                current.afterExport = fromExport;
                // BandwidthEstimator's listener, when one is set, is told the new network type and
                // nrState before the insert is queued.
                NetworkType newType = NetworkType.fromTypeCode(current.networkType);
                int newSubtype = current.nrState;
                BandwidthEstimator.TypeChangeListener listener = BandwidthEstimator.typeListener;
                if (listener != null) {
                    listener.onNetworkTypeChanged(newType, newSubtype, false);
                }
                SdkState.lastSubtype = current.nrState;
                InsertDataHelper.runAsync(new RecordInsertTask(current));
                return true;
            }
        }
        return false;
    }

    /**
     * Decides whether an export may start, under archiveLock. The minimum interval is
     * randomizedExportFrequency minutes in the normal case. It is exportFrequency minutes after a
     * failure, for timer runs, for the first success after a failure, and for the first export.
     * exportDb passes its goodConnection argument as fromTimer.
     */
    public static boolean shouldExport(boolean isUserTriggeredExport, boolean fromTimer, boolean firstExport) {
        synchronized (archiveLock) {
            boolean shouldExport = true;
            long sinceLastExport = timeSinceLastExport(true);
            boolean lastExFailed = PreferenceStore.getBooleanPreference(SdkState.appContext, "LAST_EXPORT_FAILED");
            boolean firstSuccessAfterFail = PreferenceStore.getBooleanPreference(SdkState.appContext, "FIRST_SUCCESS_EXPORT_AFTER_FAIL");
            long minExportInterval = (!lastExFailed && !fromTimer && !firstSuccessAfterFail && !firstExport
                    ? SdkState.getCollector().randomizedExportFrequency : SdkState.getCollector().exportFrequency) * 60 * 1000L;
            if (minExportInterval != 0L) {
                // An interval of 0 skips this test, and a user-triggered export ignores it.
                // Otherwise 90 % of the interval is enough: with 60 minutes (3,600,000 ms), 54
                // minutes since the last success passes and 53 does not.
                if (!(sinceLastExport >= minExportInterval * 0.9) && !isUserTriggeredExport) {
                    return false;
                }
            }
            boolean qosEmpty = DatabaseUtils.countRows(SdkState.getDatabase(), DbTable.TNAT_DB_QOS.getTableName()) == 0;
            File zipFile = new File(SdkState.appContext.getFilesDir() + "/TEMPZIP.zip");
            boolean wifiExport = ConnectionInformation.isWifiConnected(SdkState.appContext, SdkState.getCollector().ethernetAsWifiEnabled);
            boolean cellExport = ConnectionInformation.isOnMobileNetwork(SdkState.appContext);
            Logger.info("AutomatedCollection-shouldExport", "isQoSEmpty: " + String.valueOf(qosEmpty) + ", Wifi:"
                    + String.valueOf(wifiExport) + ", Mobile: " + String.valueOf(cellExport));
            // There must be something to export: QoS rows in the database, or a non-empty
            // TEMPZIP.zip in the files directory. With neither, Pending_Export is cleared and the
            // export is rejected.
            if (!qosEmpty) {
                Logger.info("AutomatedCollection-shouldExport", "QOS for export are available.");
            } else {
                if (!zipFile.exists() || !zipFile.isFile() || zipFile.length() <= 0L) {
                    PreferenceStore.setBooleanPreference(SdkState.appContext, "Pending_Export", false);
                    return false;
                }
                Logger.info("AutomatedCollection-shouldExport", "Archive available for export.");
            }
            // Pending_Export stays true even when the network check below rejects the export,
            // which lets ConnectivityReceiver schedule an immediate export on a later stable
            // connection.
            PreferenceStore.setBooleanPreference(SdkState.appContext, "Pending_Export", true);
            // An export that the user did not trigger needs Wi-Fi with exportOnWifi, or mobile
            // with exportOnCellular. User exports skip this check.
            if (!isUserTriggeredExport && ((!wifiExport || !SdkState.getCollector().exportOnWifi)
                    && (!cellExport || !SdkState.getCollector().exportOnCellular))) {
                Logger.info("AutomatedCollection- shouldExport", "Export not allowed. Wifi/Export:" + wifiExport + "/"
                        + SdkState.getCollector().exportOnWifi + " Cell/Export:" + cellExport + "/"
                        + SdkState.getCollector().exportOnCellular);
                shouldExport = false;
            }
            return shouldExport;
        }
    }

    /**
     * Chooses which QoS tests a request runs, and inserts a passive test otherwise.
     * Location-change requests are thinned by counters kept in preferences, and the rest depends
     * on network type, trigger and passive mode.
     */
    public static void runQosTests(boolean runThroughput, CollectionTrigger trigger, long cts, int connectionId) {
        boolean isPassive = SdkState.getCollector().passiveTestEnabled;
        Logger.info(TAG, "run actual QOS tests:  inPassiveMode " + isPassive + "Trigger: " + trigger.toString()
                + " Do TP: " + runThroughput);
        // On a location change with QoS enabled, a throughput delta N lets throughput run on every
        // Nth change. With N of 3 the counter goes to 1 and 2 (skipped), then reaches 3, resets to
        // 0 and runs; a delta of 1 runs it every time. Between throughput runs, the
        // server-response counter works the same way: before its delta the request becomes
        // passive, and at its delta the counter resets and the request runs without throughput. A
        // server-response delta of 1 drops throughput. Deltas come from the foreground or
        // background settings.
        if (trigger.equals(CollectionTrigger.LocationChange)) {
            if (SdkState.getCollector().qosTestOnLocationChangeEnabled) {
                Context appCtx = SdkState.appContext;
                int foreground = AppState.FOREGROUND.getValue();
                int throughputFrequency;
                if (ProcessStateHelper.foregroundState == foreground) {
                    throughputFrequency = SdkState.getCollector().foregroundLocationThroughputTestDelta;
                } else {
                    throughputFrequency = SdkState.getCollector().locationThroughputTestDelta;
                }
                if (throughputFrequency != 1) {
                    int throughputCount = PreferenceStore.getIntOrZero(appCtx, "locationThroughputTestCounter") + 1;
                    if (throughputCount >= throughputFrequency) {
                        PreferenceStore.setIntPreference(appCtx, "locationThroughputTestCounter", 0);
                    } else {
                        PreferenceStore.setIntPreference(appCtx, "locationThroughputTestCounter", throughputCount);
                        Context responseCtx = SdkState.appContext;
                        int responseFrequency;
                        if (ProcessStateHelper.foregroundState == foreground) {
                            responseFrequency = SdkState.getCollector().foregroundLocationServerResponseTestDelta;
                        } else {
                            responseFrequency = SdkState.getCollector().locationServerResponseTestDelta;
                        }
                        if (responseFrequency != 1) {
                            int responseCount = PreferenceStore.getIntOrZero(responseCtx, "locationServerResponseTestCounter") + 1;
                            if (responseCount < responseFrequency) {
                                PreferenceStore.setIntPreference(responseCtx, "locationServerResponseTestCounter", responseCount);
                                isPassive = true;
                            } else {
                                PreferenceStore.setIntPreference(responseCtx, "locationServerResponseTestCounter", 0);
                                runThroughput = false;
                            }
                        } else {
                            runThroughput = false;
                        }
                    }
                }
            } else {
                // A location change with QoS on location change disabled becomes passive.
                isPassive = true;
            }
        }
        // Active tests need a stable network type, a trigger other than OnPassiveTimer, and
        // passive mode off. On Wi-Fi they also need the Wi-Fi state permission and working
        // internet. Every other case inserts a passive test instead.
        if (UtilityFunctions.isStableNetworkType(SdkState.networkClass)
                && trigger.getValue() != CollectionTrigger.OnPassiveTimer.getValue() && !isPassive) {
            if (ConnectionInformation.isWifiConnected(SdkState.appContext, SdkState.getCollector().ethernetAsWifiEnabled)) {
                if (!UtilityFunctions.wifiStatePermission) {
                    insertPassiveTest(cts, false, trigger, connectionId, null);
                    return;
                }
                if (UtilityFunctions.hasValidWifiInternet(SdkState.appContext)) {
                    // Diagnostic logs whose export is pending are flushed on a connection change;
                    // LogManager uploads them once on Wi-Fi.
                    if (trigger.equals(CollectionTrigger.ConnectionChange) && Diagnostics.isExportPending(SdkState.appContext)) {
                        SdkConfig logConfig = Diagnostics.config;
                        if (logConfig != null) {
                            LogSession logSession = Diagnostics.getSession(logConfig.key);
                            if (logSession != null) {
                                logSession.flushLogs();
                            }
                        }
                    }
                    // On Wi-Fi the Wi-Fi settings go to dispatchQosTests, with
                    // videoTestOverWifiEnabled as its extraCondition.
                    dispatchQosTests(trigger, connectionId, cts, runThroughput, SdkState.getCollector().videoTestOverWifiEnabled,
                            SdkState.getCollector().throughputTestOverWifiEnabled, SdkState.getCollector().serverResponseTestOverWifiEnabled);
                } else {
                    insertPassiveTest(cts, false, trigger, connectionId, null);
                }
            } else if (ConnectionInformation.isOnMobileNetwork(SdkState.appContext)) {
                dispatchQosTests(trigger, connectionId, cts, runThroughput, SdkState.getCollector().videoTestOverCellularEnabled,
                        SdkState.getCollector().throughputTestOverCellularEnabled, SdkState.getCollector().serverResponseTestOverCellularEnabled);
            } else {
                insertPassiveTest(cts, false, trigger, connectionId, null);
            }
        } else {
            insertPassiveTest(cts, false, trigger, connectionId, null);
        }
    }

    /**
     * Mirrors isSdkUpgrade with the comparisons reversed and a stored default of 12.3.6, so a
     * missing stored version is not a downgrade. A stored 12.4.0 gives 3 < 4, which is true. A
     * stored 12.3 has fewer parts than the built-in version and also returns true.
     */
    public static boolean isSdkDowngrade(Context context) {
        String stored = UtilityFunctions.getSdkVersionString(context, "12.3.6");
        String[] current = "12.3.6".split("\\.");
        String[] previous = stored.split("\\.");
        int i;
        for (i = 0; i < current.length && i < previous.length && current[i].equals(previous[i]); i++) {
        }
        if (i < current.length && i < previous.length) {
            return Integer.signum(Integer.valueOf(current[i]).compareTo(Integer.valueOf(previous[i]))) < 0;
        }
        return Integer.signum(current.length - previous.length) > 0;
    }

    /**
     * Picks one schedule. Throughput and server response run together when throughput is requested
     * and enabled. Server response runs alone when it is enabled. Only the extra tests run when
     * they are needed, and otherwise a passive test is inserted. Extra tests need a
     * ConnectionChange trigger, extraCondition, QoS on connectivity change, and
     * Telemetry.isIntervalElapsed called with the time in seconds and 6.
     */
    public static void dispatchQosTests(CollectionTrigger trigger, int connectionId, long ts, boolean runThroughput,
            boolean extraCondition, boolean throughputEnabled, boolean serverResponseEnabled) {
        boolean needExtraTests;
        if (trigger == CollectionTrigger.ConnectionChange && extraCondition && SdkState.getCollector().qosTestOnConnectivityChangeEnabled
                && Telemetry.isIntervalElapsed(SdkState.appContext, UtilityFunctions.millisToSeconds(ts), 6)) {
            needExtraTests = true;
        } else {
            needExtraTests = false;
        }
        if (runThroughput && throughputEnabled) {
            MeasurementScheduler.scheduleQosTests(connectionId, true, true, needExtraTests, false, trigger.getValue(), ts);
        } else if (serverResponseEnabled) {
            MeasurementScheduler.scheduleQosTests(connectionId, false, true, needExtraTests, false, trigger.getValue(), ts);
        } else if (needExtraTests) {
            MeasurementScheduler.scheduleQosTests(connectionId, false, false, needExtraTests, false, trigger.getValue(), ts);
        } else {
            insertPassiveTest(ts, false, trigger, connectionId, null);
        }
    }

    /**
     * Builds and inserts one passive QoS row under passiveLock, returning it, or null when the
     * test is dropped. A test is dropped for a refused trigger, an archive that has started, no
     * valid location, an empty connection table, too short a gap since the last passive insert, a
     * time earlier than the previous passive test, or, for the triggers listed at the final check,
     * an event older than the last connection.
     */
    public static MeasurementResult insertPassiveTest(long t, boolean inPassiveMode, CollectionTrigger trigger, int connectionId, TelephonyHolder cellTracker) {
        synchronized (passiveLock) {
            Logger.info(TAG, "Processing passive insert: " + trigger.name());
            // For these triggers from API 26, when a pending running callback exists and its
            // service is in state 1 or in the foreground, the service's foreground mode is stopped
            // first.
            if ((trigger == CollectionTrigger.ConnectionChange || trigger == CollectionTrigger.OnStart
                    || trigger == CollectionTrigger.OnExport || trigger == CollectionTrigger.LocationChange
                    || trigger == CollectionTrigger.OnServiceStart || trigger == CollectionTrigger.OnArchive)
                    && (SdkRunningMonitor.pendingCallback != null && Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1)) {
                AnaSDKService service = ((AnaSDKService.RunningCallback) SdkRunningMonitor.pendingCallback).outer;
                if (service.state == 1 || service.foreground) {
                    service.stopForegroundMode();
                }
            }
            if (!DatabaseUtils.canExport(trigger, SdkState.appContext)) {
                return null;
            }
            // The archive check is skipped for ConnectionEnd, OnStop, VideoStart and VideoEnd.
            // ArchiveRunnable inserts ConnectionEnd, and stop() inserts OnStop, while the data is
            // being closed.
            if (trigger != CollectionTrigger.ConnectionEnd && trigger != CollectionTrigger.OnStop
                    && trigger != CollectionTrigger.VideoStart && trigger != CollectionTrigger.VideoEnd
                    && archiveIfNeeded(t)) {
                return null;
            }
            if (!hasValidLocation()) {
                return null;
            }
            // Location string, accuracy and provider are read once here and stored on the result.
            String loc = LocationService.getLocationString();
            int locAcc = DeviceCapabilities.getAccuracy();
            int locProvider = LocationService.getProvider();
            // With no connection rows there is nothing for the test to refer to, so it is dropped.
            if (DatabaseUtils.countRows(SdkState.getDatabase(), ConnectionTable.CONNECTION_TABLE) == 0) {
                Logger.info(TAG, "PassiveTest Dropped - Conn table is empty and therefore the test is abandoned.");
                return null;
            }
            // Except for ConnectionEnd, OnEnteringForeground and the two video triggers, passive
            // inserts are rate-limited in seconds by minPassiveTestDelta, or by its foreground
            // value while in the foreground. With a delta of 300 and the last insert at 1000 s, a
            // test at 1200 s is dropped and one at 1300 s passes.
            if (trigger != CollectionTrigger.ConnectionEnd && trigger != CollectionTrigger.OnEnteringForeground
                    && trigger != CollectionTrigger.VideoStart && trigger != CollectionTrigger.VideoEnd) {
                Context context = SdkState.appContext;
                long curTime = UtilityFunctions.millisToSeconds(t);
                long passiveDelta = ProcessStateHelper.foregroundState == AppState.FOREGROUND.getValue()
                        ? SdkState.getCollector().foregroundMinPassiveTestDelta : SdkState.getCollector().minPassiveTestDelta;
                if (curTime - Telemetry.getLastInsertTime(context, 1) < passiveDelta) {
                    Logger.info(TAG, "PassiveTest NOT passed test delta and is therefore abandoned.");
                    return null;
                }
            }
            // t is in milliseconds. A time earlier than the last accepted test is rejected. An
            // accepted time advances lastPassiveTestTime before the row is built, even if a later
            // step drops the test.
            if (t < lastPassiveTestTime) {
                Logger.info(TAG, "PassiveTest NOT passed due to wrong ordering of passive tests and therefore it is abandoned");
                return null;
            }
            lastPassiveTestTime = t;
            long unset = -32768;
            ConnectionType cc = SdkState.networkClass;
            long rxBytes = unset;
            long rxPackets = unset;
            long txBytes = unset;
            long txPackets = unset;
            // The traffic counters are device totals off mobile, and mobile-only counters on
            // mobile types. A failure keeps -32768, and a negative unsupported value from
            // TrafficStats becomes -32768 when it is copied to the result. Only received bytes are
            // compared with the previous reading.
            try {
                if (!UtilityFunctions.isMobile(cc)) {
                    rxBytes = TrafficStats.getTotalRxBytes();
                    rxPackets = TrafficStats.getTotalRxPackets();
                    txBytes = TrafficStats.getTotalTxBytes();
                    txPackets = TrafficStats.getTotalTxPackets();
                } else {
                    rxBytes = TrafficStats.getMobileRxBytes();
                    rxPackets = TrafficStats.getMobileRxPackets();
                    txBytes = TrafficStats.getMobileTxBytes();
                    txPackets = TrafficStats.getMobileTxPackets();
                }
                if (SdkState.lastRxBytes > rxBytes) {
                    // Counters went backwards (e.g. after a reboot); drop this reading.
                    rxBytes = unset;
                    rxPackets = unset;
                    txBytes = unset;
                    txPackets = unset;
                } else {
                    SdkState.lastRxBytes = rxBytes;
                }
            } catch (Exception e) {
            }
            // nTime is t in seconds. It is used as the start time, the local time, the time for
            // the neighbour-scan check and the stored last passive time.
            long nTime = UtilityFunctions.millisToSeconds(t);
            int[] rsrpRsrq = new int[]{-16384, -16384};
            TelephonySnapshot cTracker;
            // OnSecondaryCellChange builds the snapshot from the holder it is given, ConnectionEnd
            // uses an empty snapshot, and every other trigger reads the live telephony state.
            if (trigger == CollectionTrigger.OnSecondaryCellChange && cellTracker != null) {
                cTracker = new TelephonySnapshot(cellTracker, SdkState.appContext);
            } else if (trigger == CollectionTrigger.ConnectionEnd) {
                cTracker = new TelephonySnapshot();
            } else {
                cTracker = ConnectionInformation.createTelephonyHolder(SdkState.appContext);
            }
            // An unavailable TelephonyManager becomes null. Cell info is read only when location
            // permission is granted.
            TelephonyManager tm;
            try {
                tm = AppServices.getInstance().getTelephonyManager();
            } catch (ServiceException e) {
                tm = null;
            }
            boolean hasLoc = UtilityFunctions.isLocationPermitted(SdkState.appContext, true);
            List<CellInfo> cil;
            if (hasLoc) {
                cil = ConnectionInformation.getAllCellInfo(SdkState.appContext, tm);
            } else {
                cil = null;
            }
            String signalInfo;
            WifiParams wifiInfoList;
            int voLTE;
            int dataActivity;
            // ConnectionEnd uses fixed defaults: empty Wi-Fi parameters, "[]" signal info, a VPN
            // state of 0 and data activity 1. Other triggers read live values.
            if (trigger != CollectionTrigger.ConnectionEnd) {
                rsrpRsrq = ConnectionInformation.getLinkBandwidths(SdkState.appContext, cc);
                wifiInfoList = ConnectionInformation.getSignalInfo(SdkState.appContext, SdkState.networkClass,
                        SdkState.networkMode, tm, cil, cTracker, SdkState.lastConnectionTime, SdkState.lastSignalTime,
                        (int) SdkState.lastCellTime);
                int channel = wifiInfoList.channel;
                // When the signal parameters carry no channel, the snapshot's NR bandwidth range is
                // used where NR is supported. Otherwise the existing values stay.
                if (channel == -16384) {
                    wifiInfoList.setChannel(cTracker.nrSupported ? cTracker.bandwidthLow : channel);
                    wifiInfoList.setBandwidth(cTracker.nrSupported ? cTracker.bandwidthHigh : wifiInfoList.bandwidth);
                }
                signalInfo = ConnectionInformation.getDnsServers(SdkState.appContext, cc);
                voLTE = ConnectionInformation.getVpnState(SdkState.appContext);
                dataActivity = DeviceMetrics.getDataActivity(SdkState.appContext);
            } else {
                wifiInfoList = new WifiParams();
                signalInfo = "[]";
                voLTE = 0;
                dataActivity = 1;
            }
            int appState = ProcessStateHelper.foregroundState;
            int registeredCells = ConnectionInformation.getCellInfoCount(cil, hasLoc);
            int hoursSinceBoot = DeviceMetrics.getHoursSinceBoot(SdkState.appContext);
            int minutesSinceBoot = DeviceMetrics.getMinutesSinceBoot(SdkState.appContext);
            int notificationState = ConnectionInformation.getAirplaneMode(SdkState.appContext);
            int batteryVal = ConnectionInformation.getMobileDataRoamingState(SdkState.appContext);
            int isLowPowerMode = ConnectionInformation.getPreferredNetworkType(SdkState.appContext);
            int isIdleMode = ConnectionInformation.getTetheringState(SdkState.appContext);
            // SdkState.lastStandbyBucket is refreshed here too, and the value from
            // getStandbyBucketValue goes on the row.
            SdkState.lastStandbyBucket = DeviceInfo2.getAppStandbyBucket(SdkState.appContext);
            int applicationStandbyBucket = DeviceInfo2.getStandbyBucketValue();
            List<CellInfoRecord> ni;
            // Secondary cell info is collected only when it is enabled and Telemetry reports a
            // neighbour scan due at nTime.
            if (SdkState.getCollector().collectingSecondaryCellInfo && Telemetry.isNeighborScanDue(SdkState.appContext, nTime)) {
                ni = ConnectionInformation.getCellInfoList(SdkState.appContext, SdkState.networkMode, tm, cil);
            } else {
                ni = null;
            }
            // The result is filled field by field as mapped here; retryCount carries
            // trigger.getValue() and testId carries the location string.
            MeasurementResult result = new MeasurementResult(false);
            result.connectionId = connectionId;
            result.startTime = nTime;
            result.localTimestamp = nTime;
            result.passiveMode = inPassiveMode;
            result.retryCount = trigger.getValue();
            result.testId = loc;
            result.locationAccuracy = locAcc;
            result.locationProvider = locProvider;
            // Negative counts, including -32768 from a dropped reading, are stored as -32768.
            result.bytesSent = txBytes >= 0L ? txBytes : unset;
            result.bytesReceived = rxBytes >= 0L ? rxBytes : unset;
            result.txPackets = txPackets >= 0L ? txPackets : unset;
            result.rxPackets = rxPackets >= 0L ? rxPackets : unset;
            result.voLteState = voLTE;
            result.signalStrength = rsrpRsrq[0];
            result.signalQuality = rsrpRsrq[1];
            result.appState = appState;
            result.servicestateNew = cTracker.serviceState;
            result.cellBandwidth = cTracker.serviceStateValue;
            result.nrState = cTracker.nrState.getValue();
            result.hoursSinceBoot = hoursSinceBoot;
            result.minutesSinceBoot = minutesSinceBoot;
            result.dataActivity = dataActivity;
            result.notificationState = notificationState;
            result.channelNumber = cTracker.getNrStateValue();
            result.voiceRegState = cTracker.endcState.getValue();
            result.dataRegState = cTracker.carrierAggregation.getValue();
            result.bandwidths = cTracker.bandwidthsString();
            ServiceState ss = cTracker.serviceState;
            String serviceStateStr;
            if (ss == null) {
                serviceStateStr = "-32768";
            } else {
                serviceStateStr = ss.toString();
            }
            result.setServiceStateText(serviceStateStr);
            result.registeredCellCount = registeredCells;
            result.duplexMode = cTracker.duplexMode.getValue();
            result.nrFrequencyRange = cTracker.nrFrequencyRange.getValue();
            result.batteryLevel = batteryVal;
            result.powerSaveMode = isLowPowerMode;
            result.signalInfo = signalInfo;
            result.idleMode = isIdleMode;
            int sdkInt = Build.VERSION.SDK_INT;
            // From API 30 nrStatus comes from the override network type; before that it is the
            // value of SubscriptionStatus.NOT_PERFORMED.
            result.nrStatus = (sdkInt >= Build.VERSION_CODES.R ? AppServices.getInstance().getOverrideNetworkType()
                    : SubscriptionStatus.NOT_PERFORMED).getValue();
            result.testResult = new TestResult();
            result.connectionInfo = new ConnectionInfo2();
            result.throughputInfo = new NetworkTestResult();
            result.wifiParams = wifiInfoList;
            result.cellInfoWithTest = ni;
            // The first two permission statuses decide testStatus, and the whole array is stored
            // as a string.
            int[] signal = UtilityFunctions.getAllPermissionStatuses();
            result.signalSummary = UtilityFunctions.intArrayToString(signal);
            result.testStatus = UtilityFunctions.getLocationAccuracy(signal[0], signal[1]);
            result.nrInfo = cTracker.getRegistrationString(result.testResult.testStatus);
            result.standbyBucket = applicationStandbyBucket;
            // A lux value of -32768 is stored as it is. Any other negative value starts the
            // reader, and its callback later writes TQ81 and TQ124 into the QoS row whose _id is
            // SdkState.lastQosId, provided that id is above -1 and the database is open.
            float light = LightSensorReader.lastLux;
            if (light < 0.0F && light != -32768) {
                // No reading yet: store it on the inserted row once the sensor reports.
                LightSensorReader.startReading(SdkState.appContext);
                LightSensorReader.pendingCallback = new LightSensorReader.LightReadingCallback() {
                    @Override
                    public final void onReading(float lux, int accuracy) {
                        if (SdkState.lastQosId > -1) {
                            Logger.debug(TAG, MessageBuilder.start("UPDATING LIGHT READING AT: ")
                                    .append(System.currentTimeMillis()).toString());
                            int qosId = SdkState.lastQosId;
                            try {
                                SQLiteDatabase db = SdkState.database;
                                if (db != null && db.isOpen()) {
                                    ContentValues cv = new ContentValues();
                                    cv.put("TQ81", Float.valueOf(lux));
                                    cv.put("TQ124", Integer.valueOf(accuracy));
                                    TnDatabaseHelper.runOperation(cv, DbTable.TNAT_DB_QOS.getTableName(), "TNAT_DBTABLE_QoS",
                                            "_id='" + qosId + "'", 2, null, null);
                                } else {
                                    Logger.warn("TNAT_DBTABLE_QoS", "DB is closed during updateLightReading");
                                }
                            } catch (Exception e) {
                                Logger.error("TNAT_DBTABLE_QoS", "Error updating qos table with LR.", e);
                            }
                        }
                    }
                };
            } else {
                result.lightLevel = light;
                result.lightAccuracy = LightSensorReader.getAccuracy();
            }
            // For ConnectionChange, OnStart, OnExport and OnServiceStart, the test must not be
            // older than lastConnectionTime. LocationChange is dropped in the same case inside the
            // block, and other triggers pass. With lastConnectionTime 2000 and t 1500, an OnStart
            // test is dropped at the bottom and a ConnectionEnd test is inserted.
            if (trigger != CollectionTrigger.ConnectionChange && trigger != CollectionTrigger.OnStart
                    && trigger != CollectionTrigger.OnExport && trigger != CollectionTrigger.OnServiceStart
                    || SdkState.lastConnectionTime <= t) {
                if (trigger == CollectionTrigger.LocationChange && SdkState.lastConnectionTime > t) {
                    Logger.warn(TAG, "Dropping passsive QOS location test - QOS ts: " + String.valueOf(t)
                            + " Conn SCTS: " + String.valueOf(SdkState.lastConnectionTime));
                    return null;
                }
                Logger.info(TAG, "About to insert a passive QOS test triggered by: " + trigger.name());
                // Below API 26 a negative cpuScore is computed on the general executor before the
                // insert.
                if (sdkInt < Build.VERSION_CODES.O && SdkState.cpuScore < 0.0) {
                    try {
                        SdkState.getGenExecutor().execute(new Runnable() {
                            @Override
                            public void run() {
                                SdkState.cpuScore = DeviceMetrics.getCpuScore();
                            }
                        });
                    } catch (Exception e) {
                        Logger.error(TAG, "Exception while submitting runnable to executor", e);
                    }
                }
                // After the insert, updateCpuScore resets the score for the next test.
                boolean insertCompleted = InsertDataHelper.insertQosRow(result, cil, cTracker);
                updateCpuScore();
                if (!insertCompleted) {
                    return null;
                }
                // nTime is saved as passiveTestCounter for every trigger except ConnectionEnd.
                if (trigger != CollectionTrigger.ConnectionEnd) {
                    PreferenceStore.setLongPreference(SdkState.appContext, "passiveTestCounter", nTime);
                }
                return result;
            }
            Logger.warn(TAG, "Dropping passsive test - QOS ts: " + String.valueOf(t) + " Conn SCTS: "
                    + String.valueOf(SdkState.lastConnectionTime));
            return null;
        }
    }

    /**
     * Handles a changed SDK version. Unless forced, a stored version containing 0.0.0 is handled
     * as a fresh install: the current version and the install time are stored and nothing else
     * happens. On a forced update, an upgrade or a downgrade, the database is rebuilt and
     * configuration, logs and cached preferences are reset. The result is false only when the
     * rebuild fails.
     */
    public static boolean checkVersionUpdate(boolean forceUpdate, SQLiteDatabase db) {
        Logger.info(TAG, "Checking to see if app version has updated.");
        String prefix = "";
        if (!forceUpdate && UtilityFunctions.getSdkVersionString(SdkState.appContext, "").contains("0.0.0")) {
            Context context = SdkState.appContext;
            SdkPreferences.setStringPref(context, SdkPreferences.getMultiSdkPrefsName(context), "sdk_vrs", "12.3.6");
            Context installContext = SdkState.appContext;
            long ts = UtilityFunctions.millisToSeconds(System.currentTimeMillis());
            SdkPreferences.setStringPref(installContext, SdkPreferences.getMultiSdkPrefsName(installContext),
                    "com.default.SDK_INSTALL_TIME", String.valueOf(ts));
            return true;
        }
        if (forceUpdate) {
            prefix = "Forced ";
        }
        if (isSdkUpgrade(SdkState.appContext)) {
            prefix = Joiner.concat(prefix, "UPGRADE");
        } else if (isSdkDowngrade(SdkState.appContext)) {
            prefix = Joiner.concat(prefix, "DOWNGRADE");
        }
        if (prefix.length() > 0) {
            Logger.debug(TAG, "Handling SDK " + prefix);
            Context context = SdkState.appContext;
            long ts = UtilityFunctions.millisToSeconds(System.currentTimeMillis());
            SdkPreferences.setStringPref(context, SdkPreferences.getMultiSdkPrefsName(context), "com.default.SDK_INSTALL_TIME",
                    String.valueOf(ts));
            // A forced update drops and recreates the tables on the given db; otherwise
            // ConfigReader rebuilds the database. A failed rebuild returns false with only the
            // install time written so far.
            if (forceUpdate) {
                ConfigReader.dropTables(db);
                DbTables.createTables(db);
            } else if (!ConfigReader.rebuildDatabase()) {
                return false;
            }
            // The rest resets dependent state: the device creation date, the log files, the stored
            // version, the configuration expiry and signature, and two cached version preferences,
            // followed by a preference cache refresh and migration.
            SdkPreferences.setStringPref(SdkState.appContext, null, "DeviceCreationDate", "0");
            LogSession logSession = Diagnostics.getSession("TNATLogs");
            if (logSession != null) {
                logSession.cleanup(false, false);
            }
            Context versionContext = SdkState.appContext;
            SdkPreferences.setStringPref(versionContext, SdkPreferences.getMultiSdkPrefsName(versionContext), "sdk_vrs", "12.3.6");
            Context configContext = SdkState.appContext;
            ConfigStore.DscUpdateMeta client = new ConfigStore(configContext).metaStore;
            String newExpire = Long.toString(0L);
            ((SharedPrefsStore) client.store).put("updateManagerMeta", newExpire);
            SdkPreferences.setStringPref(configContext, null, "LastDSCExpiryTime", String.valueOf(0));
            SdkPreferences.setStringPref(configContext, null, "LastSuccessfulDSCSignature", "sdk_upgrade");
            Context prefContext = SdkState.appContext;
            SdkPreferences.removePref(prefContext, "AppSDKTargetVersion");
            SdkPreferences.removePref(prefContext, "VersionNameAndVersionCode");
            SdkPreferences.refreshCache(SdkState.appContext);
            UtilityFunctions.migrateSharedPreferences(SdkState.appContext);
        }
        return true;
    }

    /**
     * Stops collection. Flags.running and the pending refresh are cleared, receivers and both
     * timers stopped, queues paused and the reporter cancelled before the database is touched.
     * Unless skipInsert is set, the open connection is closed at the stop time, and insertOnStop
     * adds an OnStop passive test. An exception is logged and the tail still runs: initialization
     * reset, stop broadcast, and a pending start re-sent only when resetInitialization and
     * notifyStopped are both set.
     */
    public static void stop(boolean insertOnStop, boolean resetInitialization, boolean notifyStopped, boolean skipInsert) {
        try {
            Logger.info(TAG, "Attempting to stop NAT");
            Flags.running = false;
            dscProfileRequested = false;
            stopReceivers();
            initialExportTriggered = false;
            resetQosTimer();
            resetExportTimer();
            long stopTimestamp = System.currentTimeMillis();
            pauseQueues();
            ResultReporter.cancelled.set(true);
            if (!skipInsert && SdkState.getDatabase() != null) {
                // updateEndTimestamp takes seconds and returns the connection id that the OnStop
                // test is tied to.
                int curConnID = ConnectionTable.updateEndTimestamp(UtilityFunctions.millisToSeconds(stopTimestamp));
                if (insertOnStop) {
                    insertPassiveTest(stopTimestamp, true, CollectionTrigger.OnStop, curConnID, null);
                }
            }
            LocationService.removeLocationServices();
            SdkState.midExport = false;
            // The database is closed after these inserts.
            SdkState.getDatabase().close();
            ConfigurationContainer.getConfigStore(SdkState.appContext, false, false).stopPeriodicUpdates();
        } catch (Exception e) {
            Logger.log(LogLevel.WARNING.low, TAG, "Error in stop(): ", e);
        }
        if (resetInitialization) {
            Flags.initialized = false;
        }
        if (notifyStopped) {
            UtilityFunctions.broadcastStop(SdkState.appContext, true);
        }
        String requestId = pendingStartRequestId;
        if (requestId != null && resetInitialization && notifyStopped) {
            sendStartSdkBroadcast(requestId, pendingStartParam, pendingStartFlag, SdkState.appContext);
            pendingStartRequestId = null;
            pendingStartParam = null;
        }
    }

    /**
     * Starts or queues an export under exportLock. It refuses while another export or an archive
     * is in progress, and reports a rejected export through ExportRunnable.onExportFinished. The
     * attempt time is saved before either path, and scheduleExportTimer measures its delay from
     * it.
     */
    public static boolean exportDb(boolean isUserTriggeredExport, boolean goodConnection, boolean firstExport) {
        synchronized (exportLock) {
            try {
                boolean midExport = SdkState.midExport;
                boolean midArchive = SdkState.midArchive;
                if (midExport || midArchive) {
                    Logger.info(TAG, "Mid export, Mid Archive aborting export midExport= " + midExport
                            + " midArchive= " + midArchive);
                    return false;
                }
                if (!shouldExport(isUserTriggeredExport, goodConnection, firstExport)) {
                    ExportRunnable.onExportFinished(false, goodConnection, false);
                    Logger.info(TAG, "Export rejected.");
                    return false;
                }
                Logger.info("AutomatedCollection exportDb()", "shouldExport: true");
                long exportAttemptTime = System.currentTimeMillis();
                PreferenceStore.setLongPreference(SdkState.appContext, "Last_Export_Attempt", exportAttemptTime);
                // When the SDK is not running, the export runs inline: midExport is set, the
                // queues are paused, connections are closed at the attempt time in seconds, and an
                // open connection row is closed. A result of -32768 from that close aborts with a
                // failed finish. From API 28 the database is closed before ExportLauncher starts.
                if (!Flags.running) {
                    SdkState.midExport = true;
                    pauseQueues();
                    ResultReporter.cancelled.set(true);
                    StringUtils.closeConnections(UtilityFunctions.millisToSeconds(exportAttemptTime));
                    if (ConnectionTable.isStartTimestampZero()) {
                        int closeTableCode = ConnectionTable.updateEndTimestamp(UtilityFunctions.millisToSeconds(exportAttemptTime));
                        if (closeTableCode == -32768) {
                            ExportRunnable.onExportFinished(false, goodConnection, false);
                            return false;
                        }
                    }
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
                        Logger.debug(TAG, "CLOSING DB FOR EXPORT AT: " + System.currentTimeMillis());
                        SdkState.getDatabase().close();
                    }
                    ExportLauncher.startExport(SdkState.appContext, SdkState.getDatabase(), SdkState.sessionToken, goodConnection);
                    PreferenceStore.setBooleanPreference(SdkState.appContext, "Pending_Export", false);
                    SdkState.midExport = false;
                    return true;
                }
                // When the SDK is running, an ExportRunnable is queued under _E_DB, the tag that
                // archiveIfNeeded and unlockForExport look for, and the result of the publish is
                // returned.
                Logger.info(TAG, "Adding to Queue: Export Database at time: " + exportAttemptTime);
                return QueueMaintenance.publish(new ExportRunnable(isUserTriggeredExport, goodConnection, firstExport), "_E_DB");
            } catch (Exception e) {
                Logger.error(TAG, "Exception happened during export request", e);
                SdkState.midExport = false;
                return false;
            }
        }
    }

    /**
     * Acts only while the process is not in the background. An uninitialised SDK is reset and
     * initialised again without a configuration download. Otherwise the deployment key is checked
     * again: a needed check is submitted with its receiver registered, and a shutdown stops
     * everything and reports failure.
     */
    public static void resumeOnForeground(Context context, String dkToken) throws TUException {
        if (!ProcessStateHelper.isInBackground()) {
            Logger.info(TAG, "resuming SDK on foreground re-entry");
            ProcessStateHelper.setBackgroundState(false, false);
            try {
                checkInitialized();
            } catch (Exception e) {
                SDKStandard.resetState(context);
                initialize(dkToken, context, false, false);
                return;
            }
            Bundle dkCheckMap = checkDeploymentKey(context, dkToken);
            if (dkCheckMap.getBoolean("TNAT: SHOULD_CHECK")) {
                registerDkCheckReceiver(context);
                DeploymentKeyManager.submitDeploymentKey(context, dkToken, true, false, false);
            } else if (dkCheckMap.getBoolean("TNAT: SHOULD_SHUTDOWN")) {
                fullStop(false, true);
                sendInitializationComplete(context, false, false);
            }
        }
    }

    /**
     * Due once 900,000 ms (15 minutes) have passed since SCREEN_CHECK_TIME_PREF. A missing
     * preference reads as 0 and is due.
     */
    public static boolean isScreenCheckDue() {
        return System.currentTimeMillis() >= PreferenceStore.getLongOrZero(SdkState.appContext, "SCREEN_CHECK_TIME_PREF") + 900000;
    }

    /**
     * Tracks whether the NR state is preferred. On an NR network the holder must show an LTE
     * location and an NR_NSA cell; otherwise its signal must be CONNECTED. On a change, the
     * bandwidth listener is told LTE with NOT_PERFORMED and the new flag. When the trigger is
     * collected and newState equals the current connection id, a passive OnSecondaryCellChange
     * test is inserted and true is returned.
     */
    public static boolean onSecondaryCellChange(TelephonyHolder cTracker, boolean isNrNetwork, int newState) {
        boolean hasInserted = false;
        // A different connection id resets lastPreferred, so a preferred state on the new
        // connection counts as a change.
        if (lastState != newState) {
            lastPreferred = false;
        }
        if (isNrNetwork && cTracker.location == NetworkType.LTE && cTracker.cell == SubscriptionStatus.NR_NSA
                || !isNrNetwork && cTracker.signal == NrState.CONNECTED) {
            preferred = true;
        } else {
            preferred = false;
        }
        if (preferred != lastPreferred) {
            NetworkType newType = NetworkType.LTE;
            int newSubtype = NrBearerStatus.NOT_PERFORMED.getValue();
            boolean nrStateSupported = preferred;
            BandwidthEstimator.TypeChangeListener listener = BandwidthEstimator.typeListener;
            if (listener != null) {
                listener.onNetworkTypeChanged(newType, newSubtype, nrStateSupported);
            }
            if (SdkState.getCollector().collectingSecondaryCellChangeTrigger) {
                // A newState other than the current connection id returns before lastPreferred is
                // updated, so the next call sees the same change again.
                if (newState != SdkState.connectionId) {
                    return false;
                }
                insertPassiveTest(System.currentTimeMillis(), true, CollectionTrigger.OnSecondaryCellChange, newState, cTracker);
                lastState = newState;
                hasInserted = true;
            }
        }
        lastPreferred = preferred;
        return hasInserted;
    }

    /**
     * Archives or clears the database on the task queue, then broadcasts NAT_9. archiveIfNeeded
     * creates it with the app context.
     */
    public static final class ArchiveRunnable implements Runnable {
        public Context mContext;

        public ArchiveRunnable(Context ctx) {
            mContext = ctx;
        }

        @Override
        public void run() {
            try {
                // The archive-complete receiver is registered before the work, so the broadcast at
                // the end has a receiver.
                if (!archiveReceiverRegistered) {
                    IntentFilter filter = new IntentFilter("NAT_9");
                    LocalBroadcastManager.getInstance(SdkState.appContext).registerReceiver(archiveCompleteReceiver, filter);
                    archiveReceiverRegistered = true;
                }
                // With an export in progress nothing is archived, but completion is still
                // broadcast with EXPORT_IS_PENDING set to true, and ArchiveCompleteReceiver then
                // skips reinserting rows.
                boolean exportPending = SdkState.midExport;
                if (!exportPending) {
                    pauseQueues();
                    // Held until the archive-complete receiver runs: tests and inserts wait.
                    SdkState.midArchive = true;
                    ResultReporter.cancelled.set(true);
                    Logger.info(TAG, "ARCHIVE PROCESS START");
                    // Only a database with QoS rows is archived. The open connection is closed, a
                    // ConnectionEnd passive test is inserted (cTime is in seconds, times 1000 for
                    // milliseconds), connections are closed, the database is closed from API 28,
                    // and the TNData file is archived with the last export time in seconds. Logs
                    // are cleaned and the tables cleared in both cases.
                    boolean qosTableEmpty = DatabaseUtils.countRows(SdkState.getDatabase(), DbTable.TNAT_DB_QOS.getTableName()) == 0;
                    long cTime = UtilityFunctions.millisToSeconds(System.currentTimeMillis());
                    if (!qosTableEmpty) {
                        int curConnID = ConnectionTable.updateEndTimestamp(cTime);
                        if (curConnID != -1) {
                            Logger.debug(TAG, "Connection END on ARCHIVE.");
                            insertPassiveTest(1000L * cTime, true, CollectionTrigger.ConnectionEnd, curConnID, null);
                        }
                        StringUtils.closeConnections(UtilityFunctions.millisToSeconds(System.currentTimeMillis()));
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
                            Logger.debug(TAG, "CLOSING DB FOR ARCHIVE AT: " + System.currentTimeMillis());
                            SdkState.getDatabase().close();
                        }
                        long lastExport = UtilityFunctions.millisToSeconds(PreferenceStore.getLongOrZero(SdkState.appContext, "Last_Export_Time"));
                        if (!UtilityFunctions.archiveDatabase(mContext, "TNData", lastExport)) {
                            Logger.warn(TAG, "ArchiveExistingDBFile failed");
                        }
                    }
                    LogSession session = Diagnostics.getSession("TNATLogs");
                    if (session != null) {
                        session.cleanup(true, true);
                    }
                    if (SdkState.getDatabase() != null) {
                        DatabaseUtils.clearDatabase(SdkState.getDatabase());
                    }
                }
                // The broadcast is sent 500 ms after the work.
                Thread.sleep(500L);
                Context ctx = mContext;
                Intent archiveComplete = new Intent("NAT_9");
                archiveComplete.putExtra("TNAT: EXPORT_IS_PENDING", exportPending);
                LocalBroadcastManager.getInstance(ctx).sendBroadcast(archiveComplete);
            } catch (Exception e) {
                Logger.error(TAG, "Exception in Archive runnable.", e);
                PreferenceStore.setArchivingInProgress(mContext, false);
                SdkState.midArchive = false;
            }
        }
    }

    /**
     * Handles the local tusdk_6 export result: tusdk_3 is success, tusdk_4 (needsQoS) leads to
     * setUpReceivers, and tusdk_5, when needsQoS is false, leads to a new connection row. The
     * receiver clears midExport, tells a pending running callback that the export finished, and
     * resumes the queues after a failure or after a success with needsQoS.
     */
    public static final class ExportCompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent == lastConnectivityIntent) {
                    return;
                }
                lastConnectivityIntent = intent;
                Logger.info(TAG, "Export Complete broadcast received");
                boolean success = intent.getBooleanExtra("tusdk_3", false);
                boolean needsQoS = intent.getBooleanExtra("tusdk_4", false);
                SdkState.midExport = false;
                // From API 26, a service in state 2 stops foreground mode after a failed export,
                // and the service is marked export-finished in both cases.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                    SdkRunningMonitor.SdkRunningCallback callback = SdkRunningMonitor.pendingCallback;
                    if (callback != null) {
                        AnaSDKService.RunningCallback runningCallback = (AnaSDKService.RunningCallback) callback;
                        AnaSDKService service = runningCallback.outer;
                        if (service.state == 2 && !success) {
                            service.stopForegroundMode();
                        }
                        AnaSDKService.markExportFinished(runningCallback.outer, true);
                    }
                }
                if (success) {
                    Logger.info(TAG, "receiver: Export successful");
                    // With logs exported alongside data, a running SDK flushes its log (uploaded on
                    // Wi-Fi) and a stopped one uploads it.
                    if (SdkState.getCollector().exportErrorLogsWithData) {
                        if (Flags.running) {
                            SdkConfig logConfig = Diagnostics.config;
                            if (logConfig != null) {
                                LogSession logSession = Diagnostics.getSession(logConfig.key);
                                if (logSession != null) {
                                    logSession.flushLogs();
                                }
                            }
                        } else {
                            SdkConfig logConfig = Diagnostics.config;
                            if (logConfig != null) {
                                LogSession logSession = Diagnostics.getSession(logConfig.key);
                                if (logSession != null) {
                                    logSession.upload();
                                }
                            }
                        }
                    }
                    // After a success the pending flag is cleared and old throughput history
                    // purged. needsQoS sets the receivers up again and resumes the queues, and the
                    // time is recorded in the multi-SDK preferences.
                    PreferenceStore.setBooleanPreference(SdkState.appContext, "Pending_Export", false);
                    ThroughputHistoryUtils.purgeOldHistoricals();
                    if (needsQoS) {
                        try {
                            setUpReceivers();
                        } catch (Exception e) {
                            Logger.debug(TAG, "Exception: " + e.toString());
                        }
                        resumeQueues();
                    }
                    Context curContext = SdkState.appContext;
                    long now = System.currentTimeMillis();
                    SdkPreferences.setStringPref(curContext, SdkPreferences.getMultiSdkPrefsName(curContext),
                            "LAST_RUNNING_SDK_BEHAVIOR_TIME", String.valueOf(now));
                } else {
                    Logger.info(TAG, "receiver: Export failed");
                    if (needsQoS) {
                        try {
                            setUpReceivers();
                        } catch (Exception e) {
                            Logger.debug(TAG, "Exception: " + e.toString());
                        }
                    }
                    // After a failure the queues are resumed whatever needsQoS says.
                    resumeQueues();
                }
                // Without needsQoS, tusdk_5 inserts a fresh connection row marked fromExport.
                if (!needsQoS && intent.getBooleanExtra("tusdk_5", false)) {
                    checkIfShouldInsertConnectionInfo(System.currentTimeMillis(), null, false, false, true);
                }
                Diagnostics.getSession("TNATLogs").cleanup(true, true);
            } catch (Exception e) {
                Logger.error(TAG, "Error export receiver.", e);
            }
        }
    }

    /**
     * Handles local tusdk_7 connectivity broadcasts. They are ignored while the SDK is not running
     * or when the system time is invalid, which also stops the SDK. Telephony listening restarts
     * when the active SIM needs it. The extras become a ResultRecord whose constructor takes them
     * by position, so the order here must match the constructor.
     */
    public static final class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!Flags.running) {
                return;
            }
            if (!isSystemTimeValid()) {
                return;
            }
            if (AppServices.getInstance().needsRestart(SdkPreferences.getConfigHolder(SdkState.appContext).simConfig.active)) {
                AppServices.getInstance().reset();
                AppServices.getInstance().stopListening();
                AppServices.getInstance().startListening();
            }
            BaseBundle rMap = intent.getExtras();
            // A missing tusdk_8 defaults to 0 before ConnectionType.fromRepNumber. The other
            // getInt and getLong calls default to 0, and getString returns null for a missing key.
            ConnectionType cc = ConnectionType.fromRepNumber(rMap.getInt("tusdk_8", 0));
            int ntStateCode = rMap.getInt("tusdk_29");
            String boundNetwork = rMap.getString("tusdk_32");
            long eTime = rMap.getLong("tusdk_9", 0L);
            long sTime = rMap.getLong("tusdk_23");
            int statusCode = rMap.getInt("tusdk_22");
            String linkedDataInfo = rMap.getString("tusdk_20");
            String activeDataStatus = rMap.getString("tusdk_28");
            long bytesReceived = rMap.getLong("tusdk_21", 0L);
            long bytesSent = rMap.getLong("tusdk_16", 0L);
            String cellBandwidth = rMap.getString("tusdk_25");
            String pdcpThroughput = rMap.getString("tusdk_24");
            int switchoverStatus = rMap.getInt("tusdk_30");
            int level = rMap.getInt("tusdk_27");
            int overrideCode = rMap.getInt("tusdk_26");
            int wifiLinkSpeed = rMap.getInt("tusdk_31");
            int wifiFrequency = rMap.getInt("tusdk_17");
            int wifiLinkScanLast = rMap.getInt("tusdk_18");
            int netAnStatus = rMap.getInt("tusdk_19");
            int vonrState = rMap.getInt("tusdk_33");
            String nrBearer = rMap.getString("tusdk_35");
            String nrUEBandwidth = rMap.getString("tusdk_36");
            int anNsaState = rMap.getInt("tusdk_34");
            int nrChannel = rMap.getInt("tusdk_37");
            int nrBand = rMap.getInt("tusdk_38");
            String nrApMbnsIpVersion = rMap.getString("tusdk_51");
            String nrApMbnsState = rMap.getString("tusdk_52");
            int nrServiceState = rMap.getInt("tusdk_50");
            String nrSupportedSerRep = rMap.getString("tusdk_53");
            String nrFrequencyRange = rMap.getString("tusdk_54");
            String nrUpLinkFreqInfo = rMap.getString("tusdk_55");
            int nrAnStatus = rMap.getInt("tusdk_56");
            String cellIdentity = rMap.getString("tusdk_57");
            int nrDownlinkCA = rMap.getInt("tusdk_58");
            int nrUplinkCA = rMap.getInt("tusdk_59");
            int nrMimoLayerNum = rMap.getInt("tusdk_60");
            String carrierName = rMap.getString("tusdk_61");
            int carrierId = rMap.getInt("tusdk_62");
            ResultRecord rep = new ResultRecord(cc, ntStateCode, boundNetwork, eTime, sTime, statusCode, linkedDataInfo,
                    activeDataStatus, bytesReceived, bytesSent, cellBandwidth, pdcpThroughput, switchoverStatus, level,
                    overrideCode, wifiLinkSpeed, wifiFrequency, wifiLinkScanLast, netAnStatus, vonrState, nrBearer,
                    nrUEBandwidth, anNsaState, nrChannel, nrBand, nrApMbnsIpVersion, nrApMbnsState, nrServiceState,
                    nrSupportedSerRep, nrFrequencyRange, nrUpLinkFreqInfo, nrAnStatus, cellIdentity, nrDownlinkCA,
                    nrUplinkCA, nrMimoLayerNum, carrierName, carrierId);
            long lastTime = SdkState.lastConnectionTime;
            long repTime = rep.timestamp;
            // Broadcasts older than the last connection time are dropped. Newer ones advance it,
            // even if an archive then stops processing.
            if (lastTime > repTime) {
                return;
            }
            SdkState.lastConnectionTime = repTime;
            try {
                if (SdkState.midArchive) {
                    return;
                }
                // pauseQueues removes queued _TP, _SR, _V and _TR tasks before the connection is
                // handled, and the first-broadcast path below returns without resuming the queues.
                pauseQueues();
                // The first broadcast after a start inserts the connection marked fromStart and
                // arms the export timer with the delay that remains since the last attempt.
                if (!initialExportTriggered) {
                    initialExportTriggered = true;
                    checkIfShouldInsertConnectionInfo(rep.timestamp, rep, true, false, false);
                    scheduleExportTimer(false, false);
                    return;
                }
                // The same Intent object seen again only resumes the queues.
                if (lastNatIntent == intent) {
                    lastNatIntent = intent;
                    resumeQueues();
                    return;
                }
                lastNatIntent = intent;
                Logger.info(TAG, "CONNECTION has changed to " + rep.connectionType.name() + " (NAT)");
                ConnectionType type = rep.connectionType;
                // For a real connection on a stable network type, with an export pending and the
                // last export not failed, an immediate export is scheduled before the connection
                // row is inserted. NONE and UNKNOWN only insert the row.
                if (type != ConnectionType.NONE && type != ConnectionType.UNKNOWN) {
                    try {
                        if (UtilityFunctions.isStableNetworkType(type)
                                && PreferenceStore.getBooleanPreference(SdkState.appContext, "Pending_Export")
                                && !PreferenceStore.getBooleanPreference(SdkState.appContext, "LAST_EXPORT_FAILED")) {
                            scheduleExportTimer(false, true);
                        }
                        checkIfShouldInsertConnectionInfo(rep.timestamp, rep, false, false, false);
                    } catch (Exception e) {
                        Logger.error(TAG, "Error in handleLiveDataConnection", e);
                    }
                } else {
                    checkIfShouldInsertConnectionInfo(rep.timestamp, rep, false, false, false);
                }
            } catch (Exception e) {
                Logger.log(190, TAG, "Error in Connectivity Receiver onReceive", e);
            }
        }
    }

    /**
     * Handles the local configuration-refresh result, and acts only when dynamic configuration is
     * enabled. An invalid signature while running stops everything with an OnStop test and resets
     * initialisation. A failed download restarts the SDK only when it is not running. A successful
     * one applies the configuration, and restarts when the configuration changed or when
     * setUpFoundation requested the refresh.
     */
    public static final class DscReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                Bundle extras = intent.getExtras();
                if (extras == null) {
                    Logger.info(TAG, "DSC receiver: intent extras is null. Skipping.");
                    return;
                }
                boolean success = extras.getBoolean("TU: DOWNLOAD_DSC_SUCCESS");
                boolean dscUnchanged = extras.getBoolean("TU: UNCHANGED_CONFIGURATION");
                boolean invalidSignature = extras.getBoolean("SIGNATURE_FAILURE");
                Locale locale = Locale.ENGLISH;
                Logger.info(TAG, String.format(locale, "DSC receiver: SUCCESS: %b, Same Signatures: %b, Invalid Sig: %b",
                        Boolean.valueOf(success), Boolean.valueOf(dscUnchanged), Boolean.valueOf(invalidSignature)));
                if (AutomationConfig.getDynamicConfigEnabled()) {
                    if (invalidSignature && Flags.running) {
                        Logger.warn(TAG, String.format(locale, "DSC is likely signed with invalid signature: %b",
                                Boolean.valueOf(invalidSignature)));
                        fullStop(true, true);
                        return;
                    }
                    if (!success) {
                        if (!Flags.running) {
                            ConfigurationContainer.restartSdk();
                        }
                    } else {
                        Context appContext = SdkState.appContext;
                        Logger.info("TNAT_SDK_ConfigurationContainer", "RESTART APP WITH NEW CONFIG");
                        ConfigurationContainer.setUpNATConfiguration(appContext, dscUnchanged);
                        if (!dscUnchanged || dscProfileRequested) {
                            ConfigurationContainer.restartSdk();
                        }
                    }
                }
            } catch (Exception e) {
                Logger.error(TAG, "Error receiving DSC", e);
            } catch (InternalError e) {
                Logger.errorDetail(TAG, "InternalError while updating DSC config", e.toString());
            }
        }
    }

    /**
     * Handles the local tusdk_12 result of a deployment-key check, which carries a
     * RegistrationInfo. A result that is not forced is checked again and may be retried. The
     * receiver then unregisters itself and runs one outcome: stop on an expired key,
     * time-tolerance handling, stop when no expiry is stored, or setUpFoundation with a
     * configuration download.
     */
    public static final class DkCheckReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A pending refresh is forgotten first, and appContext is restored from the receiver's
            // context when fullStop has left it null.
            dscProfileRequested = false;
            if (SdkState.appContext == null) {
                SdkState.appContext = context.getApplicationContext();
            }
            try {
                RegistrationInfo info = (RegistrationInfo) intent.getExtras().getSerializable("tusdk_13");
                if (info == null) {
                    SdkPreferences.setInitializingSdk(SdkState.appContext, -1);
                    return;
                }
                boolean forceCheck = Boolean.valueOf(info.forceCheck);
                boolean deploymentKeyExpired;
                boolean clearKey;
                if (!forceCheck) {
                    Bundle dkTimeStatus = checkDeploymentKey(SdkState.appContext, info.deploymentKey);
                    deploymentKeyExpired = DeploymentKeyManager.isDkExpired(SdkState.appContext);
                    clearKey = DeploymentKeyManager.hasTimeToleranceFailure(SdkState.appContext);
                    // When checkDeploymentKey still asks for a check, a key that is not expired
                    // with fewer than two attempts schedules a DkRetryTask after
                    // RETRY_DELAYS_MS[attempts] and ends the handling. Otherwise the retry state
                    // is reset, the state becomes NOT_STARTED, and the outcomes below run.
                    if (dkTimeStatus.getBoolean("TNAT: SHOULD_CHECK")) {
                        if (!deploymentKeyExpired) {
                            int attempts = RetryConfig.getRetryAttempts(SdkState.appContext);
                            int[] delays = RetryConfig.RETRY_DELAYS_MS;
                            if (attempts < 2) {
                                try {
                                    int retryIndex = attempts;
                                    long delay = retryIndex < 2 ? delays[retryIndex] : 0L;
                                    ThreadPool.schedule(new DkRetryTask(info), delay);
                                } catch (Exception e) {
                                    Logger.error("TNAT_SDK_Token_Check", "Error in DK check retry.", e);
                                }
                                return;
                            }
                        }
                        SdkPreferences.setStringPref(SdkState.appContext, null, "DKRetryAttempts", "0");
                        DeploymentKeyManager.lastCheckedKey = "";
                        SdkPreferences.setInitializingSdk(SdkState.appContext, -1);
                        DeploymentKeyManager.expirationInProgress = false;
                        PreferenceStore.setStringPreference(SdkState.appContext, "tut_sdk_state", "NOT_STARTED");
                    }
                } else {
                    deploymentKeyExpired = false;
                    clearKey = false;
                }
                try {
                    if (dkCheckRegistered) {
                        LocalBroadcastManager.getInstance(SdkState.appContext).unregisterReceiver(dkCheckReceiver);
                        dkCheckRegistered = false;
                    }
                } catch (Exception e) {
                }
                // LAST_DK_CHECK_TIME_PREFERENCE records forced checks and expired keys.
                // checkDeploymentKey stops the SDK when an expired key was checked within the last
                // day.
                if (Boolean.valueOf(info.forceCheck) || deploymentKeyExpired) {
                    PreferenceStore.setLongPreference(SdkState.appContext, "LAST_DK_CHECK_TIME_PREFERENCE", System.currentTimeMillis());
                }
                // For an expired key, an initialised SDK is fully stopped with initialisation
                // reset, and otherwise stop is broadcast. Initialisation complete is then sent
                // with info.forceCheck as the success value.
                if (deploymentKeyExpired) {
                    if (Flags.initialized) {
                        fullStop(false, true);
                    } else {
                        UtilityFunctions.broadcastStop(SdkState.appContext, false);
                    }
                    sendInitializationComplete(SdkState.appContext, Boolean.valueOf(info.forceCheck).booleanValue(), false);
                } else if (clearKey) {
                    DeploymentKeyManager.setTimeToleranceFailure(SdkState.appContext, false);
                    boolean retainOnFailure = info.retainOnFailure;
                    if (retainOnFailure) {
                        sendInitializationComplete(SdkState.appContext, Boolean.valueOf(info.forceCheck).booleanValue(), false);
                    } else if (!retainOnFailure && Flags.initialized) {
                        stop(false, true, false, false);
                    }
                } else if (!Boolean.valueOf(info.forceCheck) && DeploymentKeyManager.getExpirationTime(SdkState.appContext) == 0L) {
                    if (Flags.initialized) {
                        fullStop(false, true);
                    } else {
                        UtilityFunctions.broadcastStop(SdkState.appContext, false);
                    }
                    sendInitializationComplete(SdkState.appContext, Boolean.valueOf(info.forceCheck).booleanValue(), false);
                } else {
                    SdkPreferences.setStringPref(SdkState.appContext, null, "DKRetryAttempts", "0");
                    DeploymentKeyManager.lastCheckedKey = "";
                    DeploymentKeyManager.expirationInProgress = false;
                    if (Flags.running) {
                        return;
                    }
                    SdkState.networkInfo = new ConfigStore(SdkState.appContext);
                    long nowTime = System.currentTimeMillis();
                    if (PreferenceStore.getLongOrZero(SdkState.appContext, "Last_Export_Time") == 0L) {
                        PreferenceStore.setLongPreference(SdkState.appContext, "Last_Export_Time", nowTime);
                    }
                    if (PreferenceStore.getLongOrZero(SdkState.appContext, "Last_Export_Attempt") == 0L) {
                        PreferenceStore.setLongPreference(SdkState.appContext, "Last_Export_Attempt", nowTime);
                    }
                    setUpFoundation(SdkState.appContext, true);
                }
            } catch (Exception e) {
                ErrorLogger.logError(e, MessageBuilder.start("Exception in DK check receiver."), LogLevel.ERROR.high, TAG, e);
            }
        }
    }

    /**
     * Handles tusdk_44 start requests and ignores any whose tusdk_49 package is not this app's.
     * Mode 22 only sets Flags.stopRequested, which canStart acts on from API 26. Any other request
     * unregisters this receiver and process tracking and stores the request. A running SDK is then
     * stopped, and stop() re-sends the request; otherwise the request is re-sent at once.
     */
    public static final class HighPriorityStartReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String host = intent.getStringExtra("tusdk_49");
                int mode = intent.getIntExtra("tusdk_63", 0);
                if (host == null || !host.equals(context.getPackageName())) {
                    return;
                }
                if (mode == 22) {
                    Flags.stopRequested = true;
                    return;
                }
                unregisterHighPriorityReceiver();
                ProcessStateHelper.unregister(context, SdkState.getCellInfoCollector());
                pendingStartRequestId = intent.getStringExtra("tusdk_46");
                pendingStartParam = intent.getStringExtra("tusdk_47");
                setPendingStartFlag(intent.getBooleanExtra("tusdk_48", false));
                SdkPreferences.refreshCache(context);
                if (Flags.initialized && Flags.running) {
                    stop(false, true, true, false);
                } else {
                    sendStartSdkBroadcast(pendingStartRequestId, pendingStartParam, pendingStartFlag, context);
                    pendingStartRequestId = null;
                    pendingStartParam = null;
                }
            } catch (Exception e) {
                Logger.error(TAG, "Error during in onReceive of highPrioritySDKStartRequestReceiver.", e);
            }
        }
    }

    /**
     * Ends an archive: clears midArchive, the receiver and the archiving preference. Without a
     * pending export, the device row and a connection row marked fromArchiving are inserted at the
     * current time.
     */
    public static final class ArchiveCompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                Logger.info(TAG, "Archiving completed BC received");
                SdkState.midArchive = false;
                unregisterArchiveReceiver();
                PreferenceStore.setArchivingInProgress(SdkState.appContext, false);
                if (!intent.getBooleanExtra("TNAT: EXPORT_IS_PENDING", false)) {
                    long curTime = System.currentTimeMillis();
                    insertDeviceInfoIfNeeded(UtilityFunctions.millisToSeconds(curTime));
                    checkIfShouldInsertConnectionInfo(curTime, null, false, true, false);
                }
            } catch (Exception e) {
                Logger.error(TAG, "Error in archive complete receiver.", e);
            }
        }
    }

    /**
     * Below API 23, a screen-on event checks the connection at most once every 15 minutes, and
     * saves the time before checking.
     */
    public static final class ScreenOnReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (isScreenCheckDue()) {
                    long now = System.currentTimeMillis();
                    PreferenceStore.setLongPreference(SdkState.appContext, "SCREEN_CHECK_TIME_PREF", now);
                    if (!isConnectionTheSame()) {
                        recordCurrentConnection();
                    }
                }
            } catch (Exception e) {
                Logger.error(TAG, "Error in screenOnDetectionReceiver.", e);
            }
        }
    }

    /**
     * From API 23, each idle-mode change records the connection when it has changed, with no
     * throttle.
     */
    public static final class DeviceIdleReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (!isConnectionTheSame()) {
                    recordCurrentConnection();
                }
            } catch (Exception e) {
                Logger.error(TAG, "Error in DeviceIdleDetectorRunnable.", e);
            }
        }
    }
}
