package com.cyleren.sdk.framework;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import app.telemetry.CrashHandler;
import app.telemetry.ConfigStore;
import app.telemetry.ConnectionType;
import app.telemetry.DeviceCapabilities;
import app.telemetry.Defaults;
import app.telemetry.TnDatabaseHelper;
import app.telemetry.NetworkType;
import app.telemetry.ConfigReader;
import app.telemetry.ProcessStateHelper;
import app.telemetry.ConfigurationContainer;
import app.telemetry.NrBearerStatus;
import app.telemetry.TechnologyGroup;
import app.telemetry.WifiScanReceiver2;
import app.telemetry.SdkComponents;

/**
 * SDK 全局状态管理类
 * <p>
 * 维护 SDK 运行时的共享状态，包括网络状态、线程池、定时器和各种缓存数据。
 * </p>
 */
public final class SdkState {

    /**
     * SDK-wide mutable state shared across threads; only the volatile fields have visibility
     * guarantees.
     */
    public static volatile SdkComponents component;

    public static Context appContext;

    public static TnDatabaseHelper telemetryRecorder;

    public static DeviceCapabilities deviceState;

    public static volatile ExecutorService dbExecutor = null;
    public static volatile ExecutorService genExecutor = null;

    public static ConnectionType networkClass = ConnectionType.UNKNOWN;

    public static NetworkType networkMode = NetworkType.UNKNOWN;

    public static TechnologyGroup cellularGeneration = TechnologyGroup.UNKNOWN;

    public static String lastCarrier = "";

    public static String lastCarrierId = "";

    public static long lastUpdateTime = 0;

    static {
        Defaults defaultConfig = Defaults.INSTANCE;
    }

    /**
     * -16384 and -32768 are placeholders meaning no value recorded yet.
     */
    public static int lastSignalStrength = -16384;

    public static long lastSignalTime = -16384;

    public static int frequencyRange = NrBearerStatus.NOT_PERFORMED.getValue();

    public static int cellCount = -1;
    /**
     * Both cell IDs start at the same placeholder value.
     */
    public static int[] cellIds = { -16384, -16384 };
    public static int primaryCellId = -1;
    public static long lastTestTime = 0;
    public static int simSlot = -1;

    public static long lastQosTime = 0;
    public static long lastSrTime = 0;

    public static volatile String lastCarrierCode = "-16384";

    /**
     * In-memory copy of the stored device config ("dev_config_r1"); "-16384" until it is read.
     */
    public static String lastDevConfig = "-16384";

    public static String sessionToken = "";;
    public static boolean initialized;
    public static volatile int currentState;
    public static ConfigurationContainer collector;

    public static SQLiteDatabase database;
    public static boolean stopped = false;

    /**
     * Recreates the single-thread executor after a shutdown, so callers may shut it down and reuse
     * it; the check is not synchronized.
     */
    public static ExecutorService getDbExecutor() {
        if (dbExecutor == null || dbExecutor.isShutdown()) {
            dbExecutor = Executors.newSingleThreadExecutor(new NamedThreadFactory("TUDb"));
        }
        return dbExecutor;
    }

    public static ExecutorService getGenExecutor() {
        if (genExecutor == null || genExecutor.isShutdown()) {
            // Same recreate-on-shutdown behavior as the database executor.
            genExecutor = Executors.newSingleThreadExecutor(new NamedThreadFactory("TUGen"));
        }
        return genExecutor;
    }

    public static boolean testing = false;
    public static final class NamedThreadFactory implements ThreadFactory {
        public int threadCounter = 0;
        public String namePrefix;

        public NamedThreadFactory(String name) {
            namePrefix = name;
        }

        @Override
        public Thread newThread(Runnable r) {
            // Threads are named prefix-counter, e.g. TUDb-0; the counter is not synchronized.
            Thread t = new Thread(r, namePrefix + "-" + threadCounter++);
            t.setUncaughtExceptionHandler(CrashHandler.getInstance());
            return t;
        }
    }

    public static Timer timer = new Timer();

    public static volatile Timer backgroundTimer = new Timer();

    public static Timer getBackgroundTimer() {
        // Recreated only when set to null; a cancelled timer is returned as is.
        if (backgroundTimer == null) {
            backgroundTimer = new Timer();
        }
        return backgroundTimer;
    }

    public static volatile  boolean running = false;

    public volatile   static boolean paused = false;

    public static long lastPingMs = -32768;
    public static long lastDownloadMs = -32768;
    public static long lastUploadMs = -32768;

    /**
     * Recording an upload time also clears the last ping time to its placeholder.
     */
    public static void setLastUploadMs(long lastUploadMs) {
        SdkState.lastUploadMs = lastUploadMs;
        Defaults defaultConfig = Defaults.INSTANCE;
        lastPingMs = -32768;
    }

    public static ConfigStore networkInfo = null;

    public static boolean ready = false;

    public static double lastScore = -32768;

    public static int lastStandbyBucket = -16384;
    public static volatile  boolean uploading = false;

    /**
     * Created lazily; the check is not synchronized, so concurrent first calls may create two.
     */
    public static ConfigurationContainer getCollector() {
        if (collector != null) {
            return collector;
        }
        collector = new ConfigurationContainer();
        return collector;
    }

    public final static Object lock = new Object();

    public static SQLiteDatabase getDatabase() {
        // Reopening and returning happen under one lock so callers never see a half-opened
        // database.
        synchronized (lock) {
            if (database == null || !database.isOpen()) {
                // Expected to assign the database field; if it does not, null is returned.
                ConfigReader.openDatabase(true);
            }
            return database;
        }
    }
    public static volatile ProcessStateHelper cellInfoCollector = null;
    public static ProcessStateHelper getCellInfoCollector() {
        if (cellInfoCollector == null) {
            cellInfoCollector = new ProcessStateHelper();
        }
        return cellInfoCollector;
    }


    public static ConnectionType getNetworkClass() {
        return networkClass;
    }

    public static NetworkType getNetworkMode() {
        return networkMode;
    }
    public static Context getAppContext() {
        return appContext;
    }

    public static TechnologyGroup getCellularGeneration() {
        return cellularGeneration;
    }
    public static boolean configured = false;

    /**
     * Start time of the current connection record, the time of the last cell reading, and the
     * mobile subtype last stored; set as connection records are written.
     */
    public static long lastConnectionTime = 0;
    public static long lastCellTime = 0;
    public static int lastSubtype = -1;
    /**
     * Id of the current connection record and of the last QoS record, -1 when none.
     */
    public static int connectionId = -1;
    public static int lastQosId = -1;
    public static boolean connectionTableEmpty = false;
    /**
     * Mobile received-byte counter last read; a lower reading means the counters were reset.
     */
    public static long lastRxBytes = 0;
    /**
     * Set while an export or an archive of the database is running.
     */
    public static volatile boolean midExport = false;
    public static volatile boolean midArchive = false;
    public static volatile Timer exportTimer = null;
    public static boolean enabled = false;
    public static boolean repairStarted = false;
    public static boolean loggingReady = false;
    /**
     * Device CPU score, -16384 until measured.
     */
    public static double cpuScore = -16384;
    public static int averageLatency = -16384;
    public static WifiScanReceiver2 wifiScanReceiver = null;

    public static Timer getExportTimer() {
        // Created on first use, like the background timer; resetExportTimer replaces it.
        if (exportTimer == null) {
            exportTimer = new Timer();
        }
        return exportTimer;
    }
    public static int sequenceNumber = 0;

}
