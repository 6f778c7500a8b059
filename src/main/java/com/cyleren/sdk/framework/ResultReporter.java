package com.cyleren.sdk.framework;

import android.content.Context;
import android.net.TrafficStats;
import android.telephony.CellInfo;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import app.telemetry.CollectorSnapshot;
import app.telemetry.ConnectionType;
import app.telemetry.ErrorCode;
import app.telemetry.MeasurementResult;
import app.telemetry.ThroughputSnapshot;

/**
 * The shared state of the active tests (cancel and stop requests, the test in progress) and the
 * steps that add the network details to a QoS result.
 */
public final class ResultReporter {
    /**
     * Set on SDK stop, export, archive and database repair; queued and running tests drop their
     * results while it is set.
     */
    public static final AtomicBoolean cancelled = new AtomicBoolean(false);
    /**
     * Set when a video test ended on another network than it started on; its record is then not
     * inserted.
     */
    public static final AtomicBoolean videoSanityFailed = new AtomicBoolean(false);

    /** Asks the running test phases to stop at their next step. */
    public static volatile boolean stopRequested;
    /** A transfer (throughput, traceroute or video) is in progress. */
    public static volatile boolean active;
    /** A QoS test run is in progress. */
    public static volatile boolean running;
    /** The video record being measured. */
    public static volatile ThroughputSnapshot pendingResult;
    /** The settings of the run in progress. */
    public static volatile CollectorSnapshot settings;

    public static void setStopRequested(boolean value) {
        stopRequested = value;
    }

    /**
     * Pausing the queues (export, archive) stops the running test too.
     */
    public static void setSuspended(boolean value) {
        stopRequested = value;
    }

    public static void setActive(boolean value) {
        active = value;
    }

    public static void setRunning(Context context, Boolean value) {
        running = value;
    }

    public static boolean shouldStop() {
        return stopRequested || cancelled.get();
    }

    /**
     * The byte counter a throughput monitor samples: the mobile interfaces' when mobileData, else
     * the uid's; typeCode 0 counts received bytes, any other sent bytes. Negative where the device
     * does not count them.
     */
    public static long create(boolean mobileData, int uid, int typeCode) {
        if (mobileData) {
            return typeCode == 0 ? TrafficStats.getMobileRxBytes() : TrafficStats.getMobileTxBytes();
        }
        return typeCode == 0 ? TrafficStats.getUidRxBytes(uid) : TrafficStats.getUidTxBytes(uid);
    }

    public static void applySettings(CollectorSnapshot snapshot) {
        settings = snapshot;
    }

    /**
     * Records the network the test runs on.
     */
    public static void addNetworkInfo(MeasurementResult result, Context context, ConnectionType networkType, List<CellInfo> cellInfoList, boolean locationPermitted) {
        result.connectionType = networkType.getRepNumber();
        result.networkConnectionTypeName = networkType.name();
        result.networkType = SdkState.networkMode.getRepNumber();
    }

    /**
     * Records the server address the ICMP phase resolved.
     */
    public static void addTestDetails(MeasurementResult result, Context context, String serverAddress) {
        if (serverAddress != null) {
            result.serverAddress = serverAddress;
        }
    }

    /**
     * Marks the result finished; a network other than the one the test started on marks it
     * CONNECTION_CHANGED.
     */
    public static void finalizeResult(MeasurementResult result, ConnectionType networkType) {
        result.finished = true;
        result.dataNetworkType = SdkState.networkMode.getRepNumber();
        if (networkType != SdkState.networkClass) {
            result.testStatus = ErrorCode.CONNECTION_CHANGED.getCode();
        }
        running = false;
    }
}
