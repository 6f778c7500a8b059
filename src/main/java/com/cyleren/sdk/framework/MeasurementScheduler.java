/*
 * Decides which active network measurement to queue for a collection trigger and records what it
 * produces. scheduleQosTests holds the shared lock while it picks a throughput test (through
 * findDynamicTest and isTestEligible), a server-response test, or a plain passive QoS row, and it
 * may also add a video test through queueVideoTest. A queued ThroughputTask gathers cell, signal
 * and location state, runs the test and hands the result to handleQosResult, which inserts it only
 * if passesQosSanityFilter accepts it against the newest connection and QoS rows. A completed
 * throughput result with transfer enabled then queues a ResultTask, while VideoTask brackets a
 * video run with start and end QoS rows and keeps the v_test0/v_test1 counters that queueVideoTest
 * reads. The three tasks compare their testId with SdkState.currentState, so work queued under an
 * older state does nothing.
 */
package com.cyleren.sdk.framework;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.BaseBundle;
import android.os.Build;
import android.os.SystemClock;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;

import java.util.Collections;
import java.util.List;
import java.util.Random;

import app.telemetry.AppServices;
import app.telemetry.CellInfoRecord;
import app.telemetry.CellStateInput;
import app.telemetry.CollectionTrigger;
import app.telemetry.CollectorSnapshot;
import app.telemetry.ConfigReader;
import app.telemetry.ConnectionInformation;
import app.telemetry.ConnectionTable;
import app.telemetry.ConnectionType;
import app.telemetry.DatabaseUtils;
import app.telemetry.DbTable;
import app.telemetry.DeploymentKeyManager;
import app.telemetry.DeviceCapabilities;
import app.telemetry.DynamicTest;
import app.telemetry.ErrorCode;
import app.telemetry.Flags;
import app.telemetry.InsertDataHelper;
import app.telemetry.LocationService;
import app.telemetry.Logger;
import app.telemetry.MeasurementResult;
import app.telemetry.MessageBuilder;
import app.telemetry.NetworkType;
import app.telemetry.NrState;
import app.telemetry.PreferenceStore;
import app.telemetry.QueueMaintenance;
import app.telemetry.QuotaStore;
import app.telemetry.ServerSelector;
import app.telemetry.SdkPreferences;
import app.telemetry.ServiceException;
import app.telemetry.SubscriptionStatus;
import app.telemetry.TelephonyHolder;
import app.telemetry.TelephonySnapshot;
import app.telemetry.Telemetry;
import app.telemetry.TestEligibility;
import app.telemetry.TestSizeQuota;
import app.telemetry.DataUsageStore;
import app.telemetry.UtilityFunctions;
import app.telemetry.ThroughputSnapshot;
import app.telemetry.VideoInsertTask;
import app.telemetry.WifiParams;

/**
 * Dispatches QoS, throughput and video measurements and handles their results
 * ({@link #handleQosResult}).
 */
public final class MeasurementScheduler {
    /**
     * Held by scheduleQosTests for its whole body, so two triggers never choose and queue tests at
     * the same moment. ThroughputTask can call scheduleQosTests again when its data budget fails,
     * and that call takes this lock too.
     */
    public static final Object lock = new Object();

    /**
     * Handles QoS Result. Inserts received QoS & Throughput data into db
     *
     * @param result         Received Data or error code
     * @param newCellInfoList New Cell Info
     * @param telephonyInfo  Telephony type, subscription status
     */
    public static boolean handleQosResult(MeasurementResult result, List<CellInfo> newCellInfoList, TelephonySnapshot telephonyInfo) {
        // Gate and insert step for every measured QoS result: feature flag, service housekeeping,
        // connection-table presence, sanity filter, then insertion. Returns true only when
        // InsertDataHelper reports the row inserted.
        try {
            // With the SDK flag off, the result is dropped without touching the database.
            if (!Flags.enabled) return false;

            // Above API 25, a pending running callback's service is stopped when its state is 1 or
            // a restart is pending. ThroughputTask.run sets pendingRestart before it runs a test,
            // so the stop here follows that restart.
            if (Build.VERSION.SDK_INT > 25) {
                SdkRunningMonitor.SdkRunningCallback callback = SdkRunningMonitor.pendingCallback;
                if (callback != null) {
                    AnaSDKService service = ((AnaSDKService.RunningCallback) callback).outer;
                    if (service.state == 1 || service.pendingRestart) {
                        service.stopRunning();
                    }
                }
            }

            // When ConfigReader reports the connection table empty, passesQosSanityFilter would
            // also reject the result, so the method returns early.
            if (ConfigReader.isEmpty(ConnectionTable.CONNECTION_TABLE)) return false;

            // hasTP is false only when the throughput status equals NOT_PERFORMED; every other
            // status, including failures, logs as true.
            Logger.info("TNAT_SDK_ActiveMeasurements",
                    "QoS results in, attempting to insert. ReceivedData hasTP=" +
                            (result.testResult.testStatus == ErrorCode.NOT_PERFORMED.getCode()
                                    ? false : true)
                            + ", at Time: " + System.currentTimeMillis());

            // retryCount carries the collection trigger value, so the filter can compare it with
            // the trigger of the last stored QoS row.
            if (!passesQosSanityFilter(result.startTime, result.retryCount)) {
                Logger.debug("TNAT_SDK_ActiveMeasurements", "Failed passesQoSSanityFilter");
                return false;
            }

            // ThroughputTask uses this return value to decide whether to queue a transfer and
            // report a connection change.
            return InsertDataHelper.insertQosRow(result, newCellInfoList, telephonyInfo);

        } catch (Exception e) {
            // Any exception, including a null testResult, is logged with code 190 and reported
            // as not inserted.
            Logger.errorCode(190, "TNAT_SDK_ActiveMeasurements", "Error in QoS Update Receiver", e);
        }

        return false;
    }

    /**
     * Queues at most one video test, only when video configs exist and isIntervalElapsed passes with 5.
     */
    public static void queueVideoTest(long currentTime, int triggerId) {
        // The current time is turned into seconds before the interval check of kind 5. When there
        // are no video configs or that interval has not elapsed, nothing is queued and the stored
        // counters stay as they are.
        if (SdkState.getCollector().videoTests.size() <= 0 ||
                !Telemetry.isIntervalElapsed(SdkState.appContext, UtilityFunctions.millisToSeconds(currentTime), 5)) return;

        CellStateInput config = null;
        // v_test0 holds estimateSize of the last config VideoTask ran and v_test1 how many runs in
        // a row it had. Both default to 0, so on a fresh install no config matches the previous
        // id.
        int prevConfigId = PreferenceStore.getIntPreference(SdkState.appContext, "v_test0", 0);
        int prevTestCount = PreferenceStore.getIntPreference(SdkState.appContext, "v_test1", 0);

        if (SdkState.getCollector().videoTests.size() != 0) {
            // The collector's list is shuffled in place with a seed from elapsedRealtime, so the
            // first config that passes varies between calls and the new order stays in the list.
            Random rand = new Random(SystemClock.elapsedRealtime());
            Collections.shuffle(SdkState.getCollector().videoTests, rand);
            // Pass 0 applies the consecutive-run cap and pass 1 ignores it. Pass 1 runs only when
            // pass 0 found nothing.
            for (int pass = 0; pass < 2; pass++) {
                boolean isRetry = pass == 1;
                for (CellStateInput testConfig : SdkState.getCollector().videoTests) {
                    // Live-stream configs need DASH playback and secure-URL configs need HLS
                    // playback.
                    if ((testConfig.isLiveStream() && !SdkState.getCollector().dashPlaybackSupported) ||
                            (testConfig.isSecureUrl() && !SdkState.getCollector().hlsPlaybackSupported)) continue;

                    // The first pass skips a config equal to the last one run (compared by
                    // estimateSize) that has reached its consecutive maximum (sequence); 0 means no cap. The
                    // second pass drops that cap, so a capped config can still win when no other
                    // config passes the network, signal, location and eligibility checks.
                    if ((isRetry || (prevConfigId != testConfig.estimateSize() ||
                            !(prevTestCount >= testConfig.sequence && testConfig.sequence != 0))) &&
                            Telemetry.isNetworkMatch(testConfig.levels, SdkState.networkClass,
                                    SdkState.networkMode) &&
                            Telemetry.isSignalMatch(testConfig.codecs, testConfig.formats,
                                    testConfig.languages) &&
                            UtilityFunctions.isCurrentLocationInRange(testConfig.points, true) &&
                            TestEligibility.isVideoEligible(SdkState.appContext, testConfig.durationMs, false)) {
                        // First matching config wins. Example: v_test0=7, v_test1=3 and a config
                        // with estimateSize 7 and sequence 3 is skipped on pass 0, but on pass 1
                        // it is taken if no other config qualified.
                        config = testConfig;
                        break;
                    }
                }
                if (config != null) break;
            }
        }

        if (config == null) {
            Logger.info("TNAT_SDK_ActiveMeasurements", "No V Config available.");
            return;
        }

        // The cancelled flag is cleared before publishing so that VideoTask.run is not stopped by
        // an earlier cancel. A cancel set after this point still makes the task return.
        ResultReporter.cancelled.set(false);
        Logger.info("TNAT_SDK_ActiveMeasurements", "Adding to Queue: VIDEO test at time: " + System.currentTimeMillis());
        // The previous id and count go into the task so that VideoTask can advance the counter
        // without reading the preferences again.
        QueueMaintenance.publish(new VideoTask(triggerId, config, prevConfigId, prevTestCount), "_V");
    }

    /**
     * Checks whether qos test passes a number of conditions for insertion
     * into db
     *
     * @param currentTs start time of the new result
     * @param trigger   trigger of the new result
     * @return whether the result may be inserted
     */
    public static boolean passesQosSanityFilter(long currentTs, int trigger) {
        // -32768 marks a timestamp that was not read. It stays in place when the table is empty,
        // the database is null, no row exists, the value is null or parsing throws.
        long Start_Connection = -32768;
        long Start_Qos = -32768;
        int previousQosTestTrigger;

        if (!ConfigReader.isEmpty(ConnectionTable.CONNECTION_TABLE)) {
            Cursor connectionCursor = null;
            try {
                SQLiteDatabase mainTestDatabase = SdkState.getDatabase();
                if (mainTestDatabase != null) {
                    // Only the newest connection row (highest _id) is consulted. A non-numeric C4
                    // value throws in parseLong, the exception is logged and the marker remains.
                    connectionCursor = mainTestDatabase.rawQuery("Select C4 FROM " + ConnectionTable.CONNECTION_TABLE + " ORDER BY _id DESC LIMIT 1", new String[0]);
                    if (connectionCursor.moveToFirst()) {
                        String connectionStart = connectionCursor.getString(0);
                        if (connectionStart != null) {
                            Start_Connection = Long.parseLong(connectionStart);
                        }
                    }
                }
            } catch (Exception exception) {
                Logger.error("CTable", "Error retrieving the start of Connection timestamp", exception);
            } finally {
                DatabaseUtils.closeQuietly(connectionCursor);
            }
        }

        // A result is possible only when a connection start was read and the result starts no
        // earlier than it. Example: connection start 1000 and currentTs 990 fall through to the
        // final false.
        if (Start_Connection != -32768) {
            if (currentTs >= Start_Connection) {
                if (!ConfigReader.isEmpty(DbTable.TNAT_DB_QOS.getTableName())) {
                    Cursor qosCursor = null;
                    try {
                        SQLiteDatabase mainTestDatabase = SdkState.getDatabase();
                        if (mainTestDatabase != null) {
                            // Q0 of the newest QoS row is read the same way. A missing column (-1)
                            // or an empty string leaves Start_Qos at the marker.
                            qosCursor = mainTestDatabase.rawQuery("Select Q0 FROM " + DbTable.TNAT_DB_QOS.getTableName() + " ORDER BY _id DESC LIMIT 1", new String[0]);
                            if (qosCursor != null && qosCursor.moveToFirst()) {
                                int columnIndex = qosCursor.getColumnIndex("Q0");
                                if (columnIndex != -1) {
                                    String qosStart = qosCursor.getString(columnIndex);
                                    if (qosStart != null && !qosStart.equals("")) {
                                        Start_Qos = Long.parseLong(qosStart);
                                    }
                                }
                            }
                        }
                    } catch (Exception exception) {
                        Logger.error("TNAT_DBTABLE_QoS", "Error retrieving start of last qos test", exception);
                    } finally {
                        DatabaseUtils.closeQuietly(qosCursor);
                    }
                }

                // No earlier QoS start under the current connection means this is the first
                // result, so it is accepted without any trigger spacing.
                if (Start_Qos == -32768) {
                    return true;
                } else {
                    String QOSRN_COL_TAG = "TQ27";
                    if (!ConfigReader.isEmpty(DbTable.TNAT_DB_QOS.getTableName())) {
                        Cursor cursor = null;
                        try {
                            SQLiteDatabase mainTestDatabase = SdkState.getDatabase();
                            if (mainTestDatabase == null) {
                                previousQosTestTrigger = -1;
                            } else {
                                // The trigger column is read from the same newest row. A null
                                // database, a missing row or column, an empty value or any
                                // exception all give -1.
                                cursor = mainTestDatabase.rawQuery("Select " + QOSRN_COL_TAG + " FROM " + DbTable.TNAT_DB_QOS.getTableName() + " ORDER BY _id DESC LIMIT 1", new String[0]);
                                if (cursor != null && cursor.moveToFirst()) {
                                    int columnIndex = cursor.getColumnIndex(QOSRN_COL_TAG);
                                    if (columnIndex == -1) {
                                        previousQosTestTrigger = -1;
                                    } else {
                                        String lastKnownTrigger = cursor.getString(columnIndex);
                                        previousQosTestTrigger = (lastKnownTrigger == null || lastKnownTrigger.equals("")) ? -1 : Integer.parseInt(lastKnownTrigger);
                                    }
                                } else {
                                    previousQosTestTrigger = -1;
                                }
                            }
                        } catch (Exception exception) {
                            Logger.error("TNAT_DBTABLE_QoS", "Error retrieving the last qos test trigger", exception);
                            previousQosTestTrigger = -1;
                        } finally {
                            DatabaseUtils.closeQuietly(cursor);
                        }
                    } else {
                        previousQosTestTrigger = -1;
                    }

                    if (previousQosTestTrigger == -1) return true; // No previous trigger stored

                    // A result that starts before the last QoS start is rejected unless the last
                    // trigger was OnEnteringForeground. Example: Start_Qos 500, currentTs 480 and
                    // a previous LocationChange trigger reach the final false.
                    if ((previousQosTestTrigger == CollectionTrigger.OnEnteringForeground.getValue()) || (currentTs >= Start_Qos)) {
                        // Spacing applies only when the previous and current triggers are the
                        // same. A previous value that fromValue cannot map gives null and is
                        // accepted.
                        CollectionTrigger previousTrigger = CollectionTrigger.fromValue(previousQosTestTrigger);
                        CollectionTrigger currentTrigger = CollectionTrigger.fromValue(trigger);

                        // This came from a different trigger. Allow insertion.
                        if (previousTrigger == null || !previousTrigger.equals(currentTrigger)) return true;

                        int timeToWait;
                        // Each repeating trigger takes its minimum spacing from the collector's
                        // settings. Example: LocationChange with locationTestTimeDelta 300 and
                        // Start_Qos 1000 is rejected at currentTs 1200 (elapsed 200) and accepted
                        // at 1300.
                        switch (currentTrigger) {
                            case LocationChange:
                                timeToWait = SdkState.getCollector().locationTestTimeDelta;
                                break;
                            case OnThroughputTimer:
                                timeToWait = SdkState.getCollector().periodicThroughputTestFrequency;
                                break;
                            case OnServerResponseTimer:
                                timeToWait = SdkState.getCollector().periodicServerResponseTestFrequency;
                                break;
                            default:
                                // Other triggers are allowed.
                                return true;
                        }
                        // The difference is in the units of the stored timestamps, which must
                        // match the units of the collector interval it is compared with.
                        long timeElapsed = (currentTs - Start_Qos);

                        // A zero interval is never permitted.
                        return !((timeElapsed < timeToWait) || (timeElapsed == 0));
                    }
                }
            }
        }

        return false;
    }

    /**
     * Reports a connected connection change on a mobile network.
     *
     * @param result the inserted result
     */
    public static void reportConnectionChange(MeasurementResult result) {
        // Acts only for a non-null result on a mobile network whose retryCount is the
        // ConnectionChange trigger and whose nrState is CONNECTED.
        if (!ConnectionInformation.isOnMobileNetwork(SdkState.appContext) || result == null ||
                result.retryCount != CollectionTrigger.ConnectionChange.getValue() ||
                result.nrState != NrState.CONNECTED.getValue()) {
            return;
        }

        // The holder carries the result's new service state with CONNECTED, NOT_PERFORMED and
        // UNKNOWN fixed. It is passed on with the result's connection id and false.
        TelephonyHolder telephonyHolder = new TelephonyHolder(result.servicestateNew, NrState.CONNECTED, SubscriptionStatus.NOT_PERFORMED, NetworkType.UNKNOWN);
        AutomatedCollection.onSecondaryCellChange(telephonyHolder, false, result.connectionId);
    }

    /**
     * Determines whether or not a dynamic test can be run based on permissions.
     *
     * @param test the candidate test
     * @return whether the test may run now
     */
    public static boolean isTestEligible(DynamicTest test) {
        // no test unless on an allowed wifi or a mobile network
        if (!ConnectionInformation.isWifiConnected(SdkState.appContext, SdkState.getCollector().ethernetAsWifiEnabled) &&
                !ConnectionInformation.isOnMobileNetwork(SdkState.appContext)) {
            // Without a WiFi connection (Ethernet counts when ethernetAsWifiEnabled is set) or a
            // mobile network, no dynamic test is eligible.
            return false;
        }

        // The standby bucket is read once and scales the minimum interval between runs of this
        // test.
        int standbyBucket = SdkState.lastStandbyBucket;
        // must meet min. requirements first
        if (!Telemetry.isNetworkMatch(test.networkTypeFilter, SdkState.networkClass,
                SdkState.networkMode) || !Telemetry.isSignalMatch(test.mccFilter, test.mccmncFilter,
                test.ssidFilter) || !UtilityFunctions.isCurrentLocationInRange(test.locfilter, true)) {
            // The network, signal and location filters of the test must all match before the
            // timing and budget checks run.
            return false;
        }

        // The current time in seconds is compared with the per-test last run time that
        // ThroughputTask.run stores under the same key. The default 0 lets a test that never ran
        // pass the interval check.
        long completionTime = UtilityFunctions.millisToSeconds(System.currentTimeMillis());
        // check the time since the last run and the budget per test options.
        long lastRun = QuotaStore.getLong(SdkState.appContext, "TestSizeLastTestTime:" + test.id, 0L);
        // The factor-adjusted delta is the minimum gap in seconds. Example: last run 1000, now
        // 1500 and an adjusted delta of 600 give a gap of 500, so the method returns false.
        long adjustedRuntime = TestSizeQuota.applyThroughputFactor(test.tutMinThroughputTestDelta, standbyBucket);

        // Both checks here are called with false. ThroughputTask.run repeats them with true when
        // it actually runs the test, and there a failed quota call is logged as a failed decrease.
        return completionTime - lastRun >= adjustedRuntime &&
                TestEligibility.isDynamicEligible(SdkState.appContext, test.throughputTestSize, test.serverResponseTestPacketSize, test.numberOfServerResponseTestPackets, false) &&
                TestSizeQuota.checkQuotaForTestType(SdkState.appContext, test, false);
    }

    /**
     * Finds a dynamic test from the tests collection that is eligible for running against
     * the current device.
     *
     * @return an eligible test, or null
     */
    public static DynamicTest findDynamicTest() {
        try {
            // With no dynamic tests configured, the collector's default test is the only candidate
            // and is returned only if it is eligible.
            if (SdkState.getCollector().dynamicTests == null || SdkState.getCollector().dynamicTests.isEmpty()) {
                return isTestEligible(SdkState.getCollector().defaultDynamicTest) ? SdkState.getCollector().defaultDynamicTest : null;
            }

            // shuffle the test list
            Random rand = new Random(SystemClock.elapsedRealtime());
            // The in-place shuffle lets any eligible test come first. The first test that passes
            // isTestEligible is returned, so the others are not checked.
            Collections.shuffle(SdkState.getCollector().dynamicTests, rand);

            for (DynamicTest dynamicTest : SdkState.getCollector().dynamicTests) {
                if (isTestEligible(dynamicTest)) {
                    return dynamicTest;
                }
            }
        } catch (Exception er) {
            // Any exception is logged and the method returns null, which makes scheduleQosTests
            // fall back to a server-response test or a passive row.
            Logger.error("TNAT_SDK_ActiveMeasurements", MessageBuilder.start("Error trying to find a dynamic test: ").append(er.getMessage()).toString(), er);
        }

        // no dynamic test found.
        return null;
    }

    /**
     * Chooses what one trigger produces: a throughput task, a server-response task or an immediate
     * passive QoS row, and then optionally a video task. Throughput takes precedence over server
     * response. The timestamp is in milliseconds and is converted to seconds for the interval
     * checks.
     */
    public static void scheduleQosTests(int testId, boolean runThroughputTest, boolean doServerResponse, boolean performVideo, boolean blocking, int trigger, long timestamp) {
        synchronized (lock) {
            try {
                // For connection changes, only the one whose timestamp equals
                // SdkState.lastUpdateTime goes on; older queued calls return here before any work.
                if (trigger == CollectionTrigger.ConnectionChange.getValue()
                        && timestamp != SdkState.lastUpdateTime) {
                    // Ignore a connection change that is not the latest one.
                    return;
                }

                if (Telemetry.isTriggerSuppressed(trigger, timestamp)) {
                    // This trigger wasn't supposed to trigger a test.
                    // Set these to false to avoid doing anything.
                    runThroughputTest = false;
                    doServerResponse = false;
                }

                DynamicTest dynamicTest = null;
                if (runThroughputTest) {
                    // A throughput test is searched for only when the interval check of kind 3
                    // passes for this timestamp. Otherwise dynamicTest stays null and the
                    // server-response branch is tried.
                    if (Telemetry.isIntervalElapsed(SdkState.appContext, UtilityFunctions.millisToSeconds(timestamp), 3)) {
                        dynamicTest = findDynamicTest();
                    }
                }

                if (dynamicTest != null) {
                    // A CollectorSnapshot is built from the collector at queue time and attached
                    // to the test. ThroughputTask later reads its transferEnabled to decide on a
                    // transfer.
                    dynamicTest.snapshot = new CollectorSnapshot(SdkState.getCollector());
                    Logger.info("TNAT_SDK_ActiveMeasurements", "Adding to Queue: Throughput test at time: " + System.currentTimeMillis());
                    QueueMaintenance.publish(new ThroughputTask(true, testId, trigger, dynamicTest), "_TP");
                } else if (doServerResponse) {
                    // The server-response test is the shared default test object, so each call
                    // replaces its snapshot field.
                    DynamicTest serverResponseTest = SdkState.getCollector().defaultDynamicTest;
                    serverResponseTest.snapshot = new CollectorSnapshot(SdkState.getCollector());
                    // The interval check of kind 2 gates the server-response test. If it fails, a
                    // passive QoS row is inserted at once and, unlike the final branch, no
                    // connection change is reported.
                    if (Telemetry.isIntervalElapsed(SdkState.appContext, UtilityFunctions.millisToSeconds(timestamp), 2)) {
                        Logger.info("TNAT_SDK_ActiveMeasurements", "Adding to Queue: Server Response test at time: " + System.currentTimeMillis());
                        // The blocking path, used by ThroughputTask after a failed data budget,
                        // publishes with publishReplacing and returns at once, so no video test is
                        // queued on that call.
                        if (blocking) {
                            QueueMaintenance.publishReplacing(new ThroughputTask(false, testId, trigger, serverResponseTest), "_SR");
                            return;
                        } else {
                            QueueMaintenance.publish(new ThroughputTask(false, testId, trigger, serverResponseTest), "_SR");
                        }
                    } else {
                        // conditions were not met to run a throughput or server response test.
                        // run the regular QoS.
                        AutomatedCollection.insertPassiveTest(timestamp, true, CollectionTrigger.fromValue(trigger), testId, null);
                    }
                } else {
                    // With neither test requested, the passive row is inserted directly and a
                    // connected mobile connection change is reported from it.
                    MeasurementResult result = AutomatedCollection.insertPassiveTest(timestamp, true, CollectionTrigger.fromValue(trigger), testId, null);
                    reportConnectionChange(result);
                }

                // If video testing is enabled, queue a video test.
                if (performVideo) queueVideoTest(timestamp, testId);
            } catch (Exception e) {
                // Error occurred while trying to queue a throughput task
                // or server response task.
                Logger.error("TNAT_SDK_ActiveMeasurements",
                        "Error occurred while doing QoS with. Had_TP?: " + runThroughputTest, e);
            }
        }
    }

    /**
     * One queued video run. previousConfigId and previousCount are the v_test0 and v_test1 values
     * read when the task was queued.
     */
    public static final class VideoTask implements Runnable {
        public final int testId;
        public final CellStateInput config;
        public final int previousConfigId;
        public final int previousCount;

        public VideoTask(int testId, CellStateInput config, int previousConfigId, int previousCount) {
            this.testId = testId;
            this.config = config;
            this.previousConfigId = previousConfigId;
            this.previousCount = previousCount;
        }

        @Override
        public void run() {
            // A queued run does nothing if the deployment key has expired, the SDK state moved on,
            // the video configs were cleared or the run was cancelled.
            if (DeploymentKeyManager.checkExpiration(SdkState.appContext) || testId != SdkState.currentState ||
                    SdkState.getCollector().videoTests.size() == 0 || ResultReporter.cancelled.get()) {
                return;
            }
            // The network class at the start decides which last-run preference is written and is
            // passed to the video executor.
            boolean isWiFi = UtilityFunctions.isWifi(SdkState.networkClass);
            try {
                long currentTimeMillis = System.currentTimeMillis();
                // Eligibility is checked again with true at run time, since budget or conditions
                // may have changed after queuing.
                if (!TestEligibility.isVideoEligible(SdkState.appContext, config.durationMs, true))
                    return;

                // A new config restarts the count at 1, an uncapped config (sequence 0) stays at
                // 1, otherwise the count goes up by one. Example: previousCount 2 with sequence 3
                // stores 3, and the first pass of queueVideoTest then skips this config.
                if (previousConfigId != config.estimateSize()) {
                    PreferenceStore.setIntPreference(SdkState.appContext, "v_test0", config.estimateSize());
                    PreferenceStore.setIntPreference(SdkState.appContext, "v_test1", 1);
                } else if (config.sequence == 0) {
                    PreferenceStore.setIntPreference(SdkState.appContext, "v_test1", 1);
                } else {
                    PreferenceStore.setIntPreference(SdkState.appContext, "v_test1", previousCount + 1);
                }

                // The start QoS row is inserted with the VideoStart trigger. primaryCellId and
                // lastTestTime are then read as the start values stored with the results.
                AutomatedCollection.insertPassiveTest(currentTimeMillis, true, CollectionTrigger.VideoStart, testId, null);
                int Ix = SdkState.primaryCellId;
                long Itime = SdkState.lastTestTime;
                // A lastTestTime that differs from this start second means the start QoS row was
                // not recorded for this run. The video is skipped after lowering a stored usage
                // counter by the video size: the video cell counter on mobile, w_limit_1 on an allowed
                // WiFi, neither otherwise. The v_test counters stay updated.
                if (UtilityFunctions.millisToSeconds(currentTimeMillis) != Itime) {
                    Logger.debug("TNAT_SDK_ActiveMeasurements", "V TEST: QOS START TIMESTAMP MISMATCH: " + currentTimeMillis + ", " + Itime);
                    long videoSize = config.durationMs;
                    if (ConnectionInformation.isOnMobileNetwork(SdkState.appContext)) {
                        SdkPreferences.setStringPref(SdkState.appContext, null, "CurrentMonthlyCellUsageVIDEO", String.valueOf(DataUsageStore.getUsage(SdkState.appContext, "CurrentMonthlyCellUsageVIDEO") - videoSize));
                        return;
                    } else if (!ConnectionInformation.isWifiConnected(SdkState.appContext, SdkState.getCollector().ethernetAsWifiEnabled)) {
                        return;
                    }
                    SdkPreferences.setStringPref(SdkState.appContext, null, "w_limit_1", String.valueOf(DataUsageStore.getUsage(SdkState.appContext, "w_limit_1") - videoSize));
                    return;
                }

                // The start time in seconds is stored separately for WiFi and cellular runs, and
                // only after the start row's timestamp matched.
                SdkPreferences.setLongPref(SdkState.appContext, isWiFi ? "last_vtest_wifi" : "last_vtest_cell", UtilityFunctions.millisToSeconds(currentTimeMillis));

                // Reporter state is reset before the video runs, so a result left over from an
                // earlier run is not picked up.
                ResultReporter.setActive(false);
                ResultReporter.pendingResult = null;
                ResultReporter.setRunning(SdkState.appContext, Boolean.FALSE);
                ThroughputSnapshot videoResults = new QosTestExecutor().executeVideo(SdkState.appContext, config, SdkState.sessionToken, isWiFi);
                // A null result or a cancel during playback drops the run. The start row and the
                // updated counters stay in place.
                if (videoResults == null || ResultReporter.cancelled.get()) {
                    Logger.debug("TNAT_SDK_ActiveMeasurements", "Video END DROPPED - On SDK STOP/EXPORT");
                    return;
                }
                long videoEndMillis = System.currentTimeMillis();
                // The end row uses SdkState.currentState rather than testId, since the state is
                // read again after the run.
                AutomatedCollection.insertPassiveTest(videoEndMillis, true, CollectionTrigger.VideoEnd, SdkState.currentState, null);
                int Iy = SdkState.simSlot;
                // Equal start and end values are logged as incorrect QoS ids and the results are
                // dropped.
                if (Iy == Ix) {
                    Logger.logWarning("TNAT_SDK_ActiveMeasurements", "Incorrect QOS IDs.", videoResults.formattedSnapshot);
                    return;
                }
                long endTime = SdkState.lastQosTime;
                // Unlike a start mismatch, an end mismatch does not stop the run. The end id is
                // set to -32768 and the results are still inserted.
                if (UtilityFunctions.millisToSeconds(videoEndMillis) != endTime) {
                    Logger.debug("TNAT_SDK_ActiveMeasurements", "V TEST: QOS END NOT INSERTED TIMESTAMP MISMATCH: " + currentTimeMillis + ", " + Itime);
                    Iy = -32768;
                }
                videoResults.qosStartId = Ix;
                videoResults.qosEndId = Iy;
                videoResults.qosStartTime = Itime;
                videoResults.qosEndTime = UtilityFunctions.millisToSeconds(videoEndMillis);
                videoResults.monthlyUsageStart = SdkState.getCollector().dataLimitBytes;
                videoResults.wifiLimitStart = SdkState.getCollector().wifiDataLimit;
                // Each delta is the configured limit minus the stored usage. Example:
                // dataLimitBytes 500 and a stored video cell usage of 120 give cellUsageDelta 380.
                videoResults.cellUsageDelta = SdkState.getCollector().dataLimitBytes - DataUsageStore.getUsage(SdkState.appContext, "CurrentMonthlyCellUsageVIDEO");
                videoResults.wifiUsageDelta = SdkState.getCollector().wifiDataLimit - DataUsageStore.getUsage(SdkState.appContext, "w_limit_1");
                // The stored start time in milliseconds is cut to whole minutes and expressed in
                // seconds. Example: 125000 ms gives 2 minutes, stored as 120.
                videoResults.quotaStartMinutes = (DataUsageStore.getStartTime(SdkState.appContext, "MonthlyCellQuotaVidStartTime") / 60000L) * 60L;
                // The results are inserted by a separate task through InsertDataHelper rather than
                // on this thread.
                InsertDataHelper.runAsync(new VideoInsertTask(videoResults));
            } catch (Exception exception) {
                Logger.error("TNAT_SDK_ActiveMeasurements", "V Test Exception.", exception);
            }
        }
    }

    /**
     * throughputEnabled chooses the throughput path with quota accounting or the server-response
     * path with its own budget check. test carries the snapshot attached by scheduleQosTests.
     */
    public static final class ThroughputTask implements Runnable {
        public boolean throughputEnabled;
        public int trigger;
        public int testId;
        public DynamicTest test;

        public ThroughputTask(boolean runThroughputTest, int testId, int trigger, DynamicTest test) {
            this.throughputEnabled = runThroughputTest;
            this.trigger = trigger;
            this.testId = testId;
            this.test = test;
        }

        @Override
        public void run() {
            if (test == null) return;

            // Do not run tests once the deployment key has expired.
            if (DeploymentKeyManager.checkExpiration(SdkState.appContext)) return;

            long currentTimeMillis = System.currentTimeMillis();
            // Skip when the current location is outside the test's range.
            if (!UtilityFunctions.isCurrentLocationInRange(test.locfilter, true)) return;

            // By Java precedence this reads (not OnStart and not ConnectionChange and not
            // OnServiceStart) or now >= lastUpdateTime. Other triggers always pass, and those
            // three pass only once the current time has reached SdkState.lastUpdateTime.
            if (trigger != CollectionTrigger.OnStart.getValue() &&
                    trigger != CollectionTrigger.ConnectionChange.getValue() &&
                    trigger != CollectionTrigger.OnServiceStart.getValue() ||
                    currentTimeMillis >= SdkState.lastUpdateTime) {

                List<CellInfo> allCells;
                try {
                    // Runs only while testId still matches SdkState.currentState and ServerSelector
                    // is not initialized; otherwise nothing is inserted.
                    if (testId == SdkState.currentState && !ServerSelector.initialized) {
                        if (throughputEnabled) {
                            // check data budget
                            if (!TestEligibility.isDynamicEligible(SdkState.appContext, test.throughputTestSize, test.serverResponseTestPacketSize, test.numberOfServerResponseTestPackets, true)) {
                                // A failed data budget downgrades the run to a blocking
                                // server-response request. scheduleQosTests publishes it with
                                // publishReplacing, and this task ends.
                                scheduleQosTests(testId, false, true, false, true, trigger, currentTimeMillis);
                                return;
                            }
                            // A failed quota decrease is only logged and the throughput test still
                            // runs.
                            if (!TestSizeQuota.checkQuotaForTestType(SdkState.appContext, test, true)) {
                                Logger.warn("TNAT_SDK_ActiveMeasurements", "Failed to decrease monthly quota for test size: " + test.throughputTestSize.name());
                            }
                            // The run time in seconds is recorded under the key that
                            // isTestEligible reads to space later runs of this test.
                            QuotaStore.putLong(SdkState.appContext, "TestSizeLastTestTime:" + test.id, UtilityFunctions.millisToSeconds(System.currentTimeMillis()));
                        } else {
                            // On the server-response path, a failed budget records a passive QoS
                            // row instead of a test.
                            if (!TestEligibility.isBudgetOk(SdkState.appContext, test.serverResponseTestPacketSize, test.numberOfServerResponseTestPackets)) {
                                AutomatedCollection.insertPassiveTest(currentTimeMillis, true, CollectionTrigger.fromValue(trigger), testId, null);
                                return;
                            }
                        }

                        long timeStamp = System.currentTimeMillis();
                        TelephonyManager telephonyManager = null;
                        try {
                            // A ServiceException leaves the manager null, and the null is passed
                            // on to the cell and signal helpers.
                            telephonyManager = AppServices.getInstance().getTelephonyManager();
                        } catch (ServiceException ignored) {
                        }
                        boolean locationPermission = UtilityFunctions.isLocationPermitted(SdkState.appContext, true);
                        // Cell info is collected only with location permission. Otherwise null is
                        // passed to the signal, neighbour and test helpers.
                        if (locationPermission) {
                            allCells = ConnectionInformation.getAllCellInfo(SdkState.appContext, telephonyManager);
                        } else {
                            allCells = null;
                        }
                        TelephonySnapshot telephonyType = ConnectionInformation.createTelephonyHolder(SdkState.appContext);
                        WifiParams wifiParams = ConnectionInformation.getSignalInfo(SdkState.appContext, SdkState.networkClass, SdkState.networkMode, telephonyManager, allCells, telephonyType, SdkState.lastUpdateTime, SdkState.lastSignalTime, SdkState.lastSignalStrength);
                        String locationSnapshot = LocationService.describeState();
                        int outboundRate = DeviceCapabilities.getAccuracy();
                        int inboundRate = LocationService.getLocationStatus();
                        // Neighbour cells are attached only when secondary cell collection is on
                        // and a neighbour scan is due for this second. Otherwise the field is set
                        // to null.
                        List<CellInfoRecord> simplifiedCells = SdkState.getCollector().collectingSecondaryCellInfo && Telemetry.isNeighborScanDue(SdkState.appContext, UtilityFunctions.millisToSeconds(timeStamp)) ? ConnectionInformation.getCellInfoList(SdkState.appContext, SdkState.networkMode, telephonyManager, allCells) : null;
                        int[] gpsVector = UtilityFunctions.getAllPermissionStatuses();
                        // The first two permission statuses give the location accuracy category,
                        // and the whole array is stored as a string on the result.
                        int errorCategory = UtilityFunctions.getLocationAccuracy(gpsVector[0], gpsVector[1]);
                        String deviceFingerprint = UtilityFunctions.intArrayToString(gpsVector);
                        // Above API 25, a running service is marked as not running and pending
                        // restart, then restarted. handleQosResult later stops it because
                        // pendingRestart is set.
                        if (Build.VERSION.SDK_INT > 25) {
                            SdkRunningMonitor.SdkRunningCallback callback = SdkRunningMonitor.pendingCallback;
                            if (callback != null) {
                                AnaSDKService.RunningCallback cast = (AnaSDKService.RunningCallback) callback;
                                if (((AnaSDKService) cast.outer).running) {
                                    AnaSDKService.setRunning(cast.outer, false);
                                    ((AnaSDKService) cast.outer).pendingRestart = true;
                                    AnaSDKService.restart(cast.outer, true);
                                }
                            }
                        }

                        ConnectionType networkType = SdkState.networkClass;
                        // runTest returns null when no result is produced, and then nothing is
                        // inserted or reported.
                        MeasurementResult qosResults = QosTestRunner.runTest(SdkState.appContext,
                                networkType, timeStamp, test, testId, trigger, throughputEnabled,
                                wifiParams, allCells, locationPermission);
                        if (qosResults == null) {
                            return;
                        }
                        // State gathered before the test is copied onto the result, so it is
                        // inserted together with the measurement.
                        qosResults.testId = locationSnapshot;
                        qosResults.locationAccuracy = outboundRate;
                        qosResults.locationProvider = inboundRate;
                        qosResults.cellInfoWithTest = simplifiedCells;
                        qosResults.testStatus = errorCategory;
                        qosResults.signalSummary = deviceFingerprint;

                        // Only an inserted result can lead to a transfer task and a connection
                        // change report.
                        boolean inserted = handleQosResult(qosResults, allCells, telephonyType);
                        if (!inserted) {
                            return;
                        }

                        // A transfer is queued only for a completed throughput status when the
                        // snapshot taken at queue time enables transfers. publishReplacing is used
                        // with the "_TR" tag.
                        if (qosResults.throughputInfo.testStatus == ErrorCode.COMPLETED.getCode() && test.snapshot.transferEnabled) {
                            // Reset the cancelled flag before posting the transfer task.
                            ResultReporter.cancelled.set(false);
                            QueueMaintenance.publishReplacing(new ResultTask(testId, test.snapshot, qosResults.throughputInfo.edgeLocation, qosResults.throughputInfo.serverName), "_TR");
                        }

                        reportConnectionChange(qosResults);
                    }
                } catch (Exception testException) {
                    // Any exception ends the run after logging, so whatever was not yet inserted
                    // is lost.
                    Logger.error("TNAT_SDK_ActiveMeasurements", " TP error #1", testException);
                    return;
                }
            }
        }
    }

    /**
     * Transfer step after a completed throughput test. tpPayload and tpPayloadExtra are the
     * result's edge location and server name.
     */
    public static final class ResultTask implements Runnable {
        public final int testId;
        public final CollectorSnapshot qosData;
        public final String tpPayload;
        public final String tpPayloadExtra;

        public ResultTask(int testId, CollectorSnapshot qosData, String tpPayload, String tpPayloadExtra) {
            this.testId = testId;
            this.qosData = qosData;
            this.tpPayload = tpPayload;
            this.tpPayloadExtra = tpPayloadExtra;
        }

        @Override
        public void run() {
            try {
                // The transfer is skipped when the SDK state changed, ServerSelector is
                // initialized or a cancel is pending.
                if (testId != SdkState.currentState || ServerSelector.initialized || ResultReporter.cancelled.get()) {
                    return;
                }

                ResultReporter.setActive(false);
                BaseBundle upload = new QosTestExecutor().executeTransfer(qosData, tpPayload, tpPayloadExtra);
                // Missing bundle keys fall back to the ERROR code for the count, "[]" for the
                // payload and -32768 for the activity state.
                int recordCount = upload.getInt("ttqos_9", ErrorCode.ERROR.getCode());
                String payload = upload.getString("ttqos_8", "[]");
                int activityState = upload.getInt("ttqos_7", -32768);
                // Checked again after the transfer: the update is queued only if testId still
                // equals SdkState.cellIds[0] and nothing cancelled meanwhile.
                if (testId == SdkState.cellIds[0] && !ResultReporter.cancelled.get()) {
                    // The QoS update runs as a separate task through InsertDataHelper, using the
                    // three values read from the transfer bundle.
                    InsertDataHelper.runAsync(new QoSUpdateTask(payload, recordCount, activityState));
                }
            } catch (Exception ex) {
                Logger.error("TNAT_SDK_ActiveMeasurements", "Runnable error: TR ", ex);
            }
        }
    }
}
