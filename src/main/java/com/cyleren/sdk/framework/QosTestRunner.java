package com.cyleren.sdk.framework;

import android.content.Context;
import android.telephony.CellInfo;

import java.util.List;

import app.telemetry.DynamicTest;
import app.telemetry.ConnectionType;
import app.telemetry.Defaults;
import app.telemetry.NetworkTestResult;
import app.telemetry.Telemetry;
import app.telemetry.WifiParams;
import app.telemetry.UtilityFunctions;
import app.telemetry.MeasurementResult;
import app.telemetry.ServerSelector;
import app.telemetry.SdkPreferences;
import app.telemetry.CollectionTrigger;
import app.telemetry.ErrorCode;

public final class QosTestRunner {

    public final static Object lock = new Object();

    static {
        Defaults defaultConfig = Defaults.INSTANCE;
    }

    public static float signalStrengthDbm = -16384;

    public static int cellSignalLevel = -16384;

    /**
     * Keeps the static readings current while the sensor reports after the test starts.
     */
    public static LightSensorReader.LightReadingCallback stateCallback = (lux, accuracy) -> {
        signalStrengthDbm = lux;
        cellSignalLevel = accuracy;

    };

    public QosTestRunner() {
    }

    public static MeasurementResult runTest(
            Context context,
            ConnectionType nwType,
            long nowMillis,
            DynamicTest testParams,
            int reason,
            int retryCount,
            boolean qosEnabled,
            WifiParams connParams,
            List<CellInfo> cellInfoList,
            boolean dbEnabled
    ) {
        // Clears any earlier stop request before a new test begins.
        ResultReporter.setStopRequested(false);

        // Serializes whole test runs, so concurrent callers wait for the current one.
        synchronized (lock) {

            LightSensorReader.startReading(context);
            signalStrengthDbm = LightSensorReader.getLastLux();
            cellSignalLevel = LightSensorReader.getAccuracy();
            LightSensorReader.pendingCallback = stateCallback;
            // All stored timestamps and differences below are in seconds.
            long nowSeconds = UtilityFunctions.millisToSeconds(nowMillis);

            // Connection-change runs record their time under a separate key.
            if (retryCount == CollectionTrigger.ConnectionChange.getValue()) {
                SdkPreferences.setLongPref(context, "last_qostest_conn", nowSeconds);
            }

            MeasurementResult result = new MeasurementResult(true);
            result.startTime = nowSeconds;

            long timeSinceLastRun;
            String key;
            if (UtilityFunctions.isWifi(SdkState.networkClass)) {
                key = "last_sr_test_1";

            } else if (UtilityFunctions.isMobile(SdkState.networkClass)) {
                key = "last_sr_test_2";

            } else {
                key = null;
            }
            // The key follows the current connection class; without a class, or with no stored
            // time, the gap becomes the placeholder.
            long lastRunTimeMillis = key == null ? 0L : SdkPreferences.getLongPref(SdkState.appContext, key);
            if (lastRunTimeMillis == 0L) {
                Defaults defaultConfig = Defaults.INSTANCE;
                timeSinceLastRun = -32768;

            } else {
                timeSinceLastRun = nowSeconds - lastRunTimeMillis;
            }

            result.pauseTime = result.validateValue(timeSinceLastRun);
            if (qosEnabled) {
                long timeSinceLastQosRun;
                String qosKey;
                if (UtilityFunctions.isWifi(SdkState.networkClass)) {
                    qosKey = "last_qos_test_1";
                } else if (UtilityFunctions.isMobile(SdkState.networkClass)) {
                    qosKey = "last_qos_test_2";
                } else {
                    qosKey = null;
                }

                long lastQosRunTimeMillis;
                lastQosRunTimeMillis = qosKey == null ? 0L : Telemetry.getLastTestTime(SdkState.appContext, qosKey);

                if (lastQosRunTimeMillis == 0L) {
                    Defaults defaultConfig = Defaults.INSTANCE;
                    timeSinceLastQosRun = -32768;
                } else {
                    timeSinceLastQosRun = nowSeconds - lastQosRunTimeMillis;
                }

                result.finishExecTime = result.validateValue(timeSinceLastQosRun);


                // The new time is stored by the passed network type, which can differ from the
                // class used for reading.
                String destQosKey = UtilityFunctions.isMobile(nwType) ? "last_qos_test_2" : "last_qos_test_1";

                SdkPreferences.setLongPref(context, destQosKey, nowSeconds);
            } else {
                SdkPreferences.setStringPref(
                        context,
                        null,
                        "TTQoS: LAST_SERVER_RESPONSE_TEST_TIME",
                        Long.toString(nowSeconds)
                );

                String lastSrKey = UtilityFunctions.isMobile(nwType) ? "last_sr_test_2" : "last_sr_test_1";
                SdkPreferences.setLongPref(context, lastSrKey, nowSeconds);
            }

            String[] fluxOrPathArray = ServerSelector.selectServers(testParams);
            result.wifiParams = connParams;
            ResultReporter.addNetworkInfo(result, context, nwType, cellInfoList, dbEnabled);

            ResultReporter.setRunning(context, Boolean.TRUE);

            QosTestExecutor executor = new QosTestExecutor();
            result.connectionInfo = executor.runConnectionTest(testParams, fluxOrPathArray[2]);
            // An aborted connection test ends the run with null instead of a partial result.
            if (result.connectionInfo.aborted) {
                return null;
            }

            if (qosEnabled || testParams.snapshot.downloadEnabled || testParams.snapshot.uploadEnabled) {
                ResultReporter.applySettings(testParams.snapshot);

            }

            if (qosEnabled) {
                result.testResult = executor.runQosTest(context, testParams, fluxOrPathArray, result);
            } else {
                result.testResult = new TestResult();
            }


            if (!result.skipDetails) {
                ResultReporter.addTestDetails(result, context, result.testResult.ipAddress);
            }
            NetworkTestResult throughputInfo;

            // Throughput runs only when the QoS phase was not aborted and download or upload is
            // enabled.
            if (result.testResult.failed
                    || (!testParams.snapshot.downloadEnabled && !testParams.snapshot.uploadEnabled)) {
                throughputInfo = new NetworkTestResult();
            } else {
                throughputInfo = executor.runThroughputTest(testParams);
            }
            result.throughputInfo = throughputInfo;
            // Success if any of the three phases completed.
            boolean errorFlag = result.testResult.completed || result.connectionInfo.completed
                    || throughputInfo.testStatus == ErrorCode.COMPLETED.getCode();

            result.endTime = UtilityFunctions.millisToSeconds(System.currentTimeMillis());
            result.isRunning = errorFlag;
            // The reason argument is the connection id; retryCount is the trigger.
            result.connectionId = reason;
            result.retryCount = retryCount;
            ResultReporter.finalizeResult( result, nwType);
            result.lightLevel = signalStrengthDbm;
            result.lightAccuracy = cellSignalLevel;
            return result;


        }
    }

}
