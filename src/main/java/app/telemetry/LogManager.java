/*
 * Collects log rows in memory, writes them to a log file on a background executor, and packs that
 * file with a device-info JSON into a zip that is uploaded only over Wi-Fi (or over ethernet when
 * the collector counts it as Wi-Fi). writeLog formats each row and appends it to LogBuffer; a
 * warning, an error or a tracked size of at least 512 KiB hands the buffer to LogWriteTask, which
 * appends the rows to disk and, for errors or size, calls flushLogs. flushLogs queues FlushTask
 * and upload queues UploadTask; both run sendLogs, which packs the log or reuses a pending zip,
 * uploads it and calls cleanup, then call initLogDirectory to rebuild device info and re-enable
 * logging. canRetry and ResetTimerTask share failedAttempts and retryAllowed to pause attempts
 * after three failures, and two flags are kept in preferences: pending export and has-error.
 */
package app.telemetry;

import android.content.Context;
import android.os.Build;

import com.cyleren.sdk.framework.SdkState;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Overrides flushLogs, writeLog, cleanup and upload from LogSession; every other member here
 * supports those four entry points.
 */
public final class LogManager extends LogSession {
    static {
        Integer callTypeCode = ApiConstants.API_LEVEL;
    }

    /**
     * Set by flushLogs just before FlushTask is queued; FlushTask is a static nested class with no
     * outer reference, so it finds its manager only through this field and does nothing while it
     * is null.
     */
    public static LogManager instance = null;
    /**
     * These monitors are static, so they are shared by every LogManager: directoryLock guards
     * initLogDirectory, cleanupLock cleanup, uploadLock upload, retryLock the FlushTask body,
     * flushLock flushLogs, logLock writeLog and fileLock sendLogs. sendLogs calls cleanup and
     * cleanup calls initLogDirectory, so the nesting order is fileLock, then cleanupLock, then
     * directoryLock.
     */
    public static final Object directoryLock = new Object();
    public static final Object cleanupLock = new Object();
    public static final Object uploadLock = new Object();
    public static final Object retryLock = new Object();
    public static final Object flushLock = new Object();
    public static final Object logLock = new Object();
    public static final Object fileLock = new Object();
    public final SdkConfig config;
    public LogBuffer logBuffer = null;
    /**
     * Volatile because it is set on the caller's thread before a task is queued and cleared by
     * that task on a worker thread.
     */
    public volatile boolean uploading = false;
    /**
     * Set true only by initLogDirectory once the directory and device-info file exist, and set
     * false by cleanup; writeLog drops every row while it is false.
     */
    public volatile boolean loggingEnabled = false;
    /**
     * Cleared by canRetry when back-off starts and set again only by ResetTimerTask.
     */
    public boolean retryAllowed = true;
    public Timer retryTimer;
    /**
     * Once true, LogWriteTask discards the rows it is given; initLogDirectory recomputes it from
     * the measured directory size.
     */
    public boolean sizeLimitExceeded;
    /**
     * Raised by FlushTask and UploadTask on each failed send and reset to zero on success or by
     * ResetTimerTask; canRetry reads it.
     */
    public int failedAttempts = 0;
    /**
     * Starts as the byte size of the whole log directory and then grows by each written row's
     * character count plus one for its newline.
     */
    public long logSize;
    /**
     * Mirrors the "GetHasErrorInLogs" preference; cleanup packs a leftover log during the device
     * check only when this is true.
     */
    public boolean hasErrorInLogs = false;

    /**
     * The flag is loaded first because cleanup(true, true) consults it. On start, if the stored
     * device ID differs from the current one, the old log is packed when it holds errors, non-zip
     * files are deleted and the directory is rebuilt; otherwise cleanup returns at once.
     */
    public LogManager(SdkConfig sdkConfig) {
        this.config = sdkConfig;
        this.logBuffer = new LogBuffer();
        loadHasErrorInLogs();
        initLogDirectory();
        cleanup(true, true);
    }

    /**
     * Sums file lengths recursively through subdirectories; a missing path, or one whose listFiles
     * returns null, counts as 0. For example, files of 100 and 200 bytes plus a subfolder holding
     * 50 bytes give 350.
     */
    public static long directorySize(File file) {
        long j = 0L;
        if (file.exists()) {
            File[] listFiles = file.listFiles();
            if (listFiles == null) {
                return 0L;
            }
            for (File file2 : listFiles) {
                j += file2.isDirectory() ? directorySize(file2) : file2.length();
            }
        }
        return j;
    }

    /**
     * Static setter used by UploadTask; it returns the value it was given.
     */
    public static boolean setUploading(LogManager logManager, boolean uploading) {
        logManager.uploading = uploading;
        return uploading;
    }

    @Override
    public final void flushLogs() {
        // With no log content and no pending zip, nothing is sent and cleanup(false, true) deletes
        // every non-zip file and re-initialises the directory.
        if (this.config.logFile.length() > 0L || hasPendingZip()) {
            synchronized (flushLock) {
                // Checked under flushLock so concurrent callers queue at most one FlushTask while
                // an upload is marked in progress.
                if (this.uploading) {
                    return;
                }
                // canRetry runs before the connectivity test, so even an offline call can trip the
                // back-off once failedAttempts reaches three.
                boolean canRetry = canRetry();
                if (ConnectionInformation.isWifiConnected(this.config.context, SdkState.getCollector().ethernetAsWifiEnabled) && canRetry) {
                    if (!this.uploading) {
                        this.uploading = true;
                        instance = this;
                        int low = LogLevel.INFO.low;
                        // Queued under the same key that upload() uses for UploadTask.
                        QueueMaintenance.publishReplacing(new FlushTask(), "_E_LSDK");
                    }
                } else {
                    // Offline or backed off: the pending-export preference records that logs are
                    // still waiting.
                    setPendingExportLogs(true);
                    int low = LogLevel.WARNING.low;
                }
                return;
            }
        }
        cleanup(false, true);
    }

    @Override
    public final void writeLog(int level, String className, String message, String stackTrace) {
        // Holding logLock keeps rows from concurrent callers in order within the buffer.
        synchronized (logLock) {
            if (!this.loggingEnabled) {
                int low = LogLevel.INFO.low;
                return;
            }
            boolean isError = LogLevel.isError(level);
            boolean isWarning = LogLevel.isWarning(level);
            long currentTimeMillis = System.currentTimeMillis();
            String trace = stackTrace == null ? "" : stackTrace;
            String text;
            try {
                // Each row must stay on one line because buildReport reads the file line by line;
                // the platform separator is replaced first, then any bare CR or LF.
                String property = System.getProperty("line.separator");
                if (property == null) {
                    property = "\n";
                }
                if (trace.contains(property)) {
                    trace = trace.replace(property, " ");
                }
                trace = trace.replace("\r", " ").replace("\n", " ");
                text = message == null ? null : message.replace("\r", " ").replace("\n", " ");
                if (className != null) {
                    className = className.replace("\r", " ").replace("\n", " ");
                }
            } catch (Exception e) {
                // Fallback when cleaning fails: the raw message is kept, with a note holding the
                // separator lookup result appended.
                text = message + " + (Error getting sys property-NEW_LINE: " + System.getProperty("line.separator") + ")";
            }
            // Maps the process state code: 1 is Background, 2 is Foreground, and any other value
            // is Unknown.
            int stateCode = ProcessStateHelper.foregroundState;
            AppState appState;
            if (stateCode == 1) {
                appState = AppState.BACKGROUND;
            } else if (stateCode == 2) {
                appState = AppState.FOREGROUND;
            } else {
                appState = AppState.UNKNOWN;
            }
            String stateName;
            switch (appState) {
                case BACKGROUND:
                    stateName = "Background";
                    break;
                case FOREGROUND:
                    stateName = "Foreground";
                    break;
                default:
                    stateName = "Unknown";
                    break;
            }
            // Nine pipe-separated fields: time, level, message, trace, class, latitude, longitude,
            // altitude and app state. The "0.0" placeholders keep the field count fixed, so
            // buildReport can always parse fields 5 to 7 as doubles. Example: "5|16|boom|at
            // X|Cls|0.0|0.0|0.0|Foreground".
            String row = String.format("%1$s|%2$s|%3$s|%4$s|%5$s|%6$s|%7$s|%8$s|%9$s", Long.valueOf(currentTimeMillis), Integer.valueOf(level), text, trace, className, "0.0", "0.0", "0.0", stateName);
            // Only error rows carry a location, and only when all three coordinates are known.
            if (isError) {
                double latitude = DeviceCapabilities.latitude;
                double longitude = DeviceCapabilities.longitude;
                double altitude = DeviceCapabilities.altitude;
                Defaults defaults = Defaults.INSTANCE;
                // -32768 marks a coordinate that is not available
                double missing = -32768;
                if (latitude != missing && longitude != missing && altitude != missing) {
                    row = String.format("%1$s|%2$s|%3$s|%4$s|%5$s|%6$s|%7$s|%8$s|%9$s", Long.valueOf(currentTimeMillis), Integer.valueOf(level), text, trace, className, Double.valueOf(latitude), Double.valueOf(longitude), Double.valueOf(altitude), stateName);
                }
            }
            // The size is read before this row is written. 1048576 is 1 MiB, the hard limit, and
            // 524288 is 512 KiB, the point at which buffered rows are pushed to disk.
            long currentSize = this.logSize;
            if (currentSize >= 1048576L) {
                this.sizeLimitExceeded = true;
            }
            if (this.logBuffer == null) {
                this.logBuffer = new LogBuffer();
            }
            this.logBuffer.append(row);
            // Info rows stay in memory until a warning, an error or the 512 KiB mark arrives. The
            // flush argument is true for size or error, so LogWriteTask then calls flushLogs; a
            // warning is written but not flushed, and only an error sets the has-error flag.
            if (currentSize >= 524288L || isError || isWarning) {
                try {
                    // The drained rows go to the task; if the executor throws, the exception is
                    // ignored.
                    SdkState.getGenExecutor().execute(new LogWriteTask(this.logBuffer.drain(), currentSize >= 524288L || isError, isError));
                } catch (Exception e2) {
                }
            }
        }
    }

    @Override
    public final void cleanup(boolean checkDeviceInfo, boolean keepZips) {
        synchronized (cleanupLock) {
            // With the device check, cleanup goes on only when stored device info exists and its
            // deviceId differs from the current one; a missing or unreadable file, a matching ID
            // or an exception such as a missing key all return without deleting anything.
            if (checkDeviceInfo) {
                try {
                    JSONObject deviceInfo = readDeviceInfo();
                    if (deviceInfo == null || deviceInfo.getString("deviceId").equals(DeviceInfo2.getDeviceId(this.config.context))) {
                        return;
                    }
                } catch (Exception e) {
                    int low = LogLevel.WARNING.low;
                    return;
                }
            }
            // The old log is zipped only if it held errors; that zip survives because the
            // constructor passes keepZips as true.
            if (checkDeviceInfo && this.config.logFile.length() > 0L && this.hasErrorInLogs) {
                packLogs();
            }
            // Logging stays off while files are deleted; initLogDirectory below turns it back on.
            this.loggingEnabled = false;
            File[] listFiles = this.config.logDir.listFiles();
            if (listFiles == null) {
                return;
            }
            for (File file : listFiles) {
                // With keepZips true, any name containing ".zip" is kept; with false, zips are
                // deleted too. Subdirectories are never removed, and the first failed delete ends
                // cleanup with logging still disabled.
                if (!keepZips || !file.getName().contains(".zip")) {
                    if (file.isFile() && !file.delete()) {
                        return;
                    }
                }
            }
            // Rebuilds the directory and device info before both flags are cleared.
            initLogDirectory();
            setPendingExportLogs(false);
            setHasErrorInLogs(false);
        }
    }

    @Override
    public final void upload() {
        synchronized (uploadLock) {
            boolean existingZipOnly = false;
            // An empty log with a pending zip sets existingZipOnly, so UploadTask sends that zip
            // without packing again.
            boolean logEmpty = this.config.logFile.length() == 0L;
            boolean hasZip = hasPendingZip();
            if (logEmpty && !hasZip) {
                cleanup(false, true);
            } else {
                if (logEmpty && hasZip) {
                    existingZipOnly = true;
                }
                boolean canRetry = canRetry();
                if (ConnectionInformation.isWifiConnected(this.config.context, SdkState.getCollector().ethernetAsWifiEnabled) && canRetry) {
                    // Unlike flushLogs, this path does not set instance, because UploadTask is an
                    // inner class bound to this manager.
                    if (!this.uploading) {
                        this.uploading = true;
                        try {
                            QueueMaintenance.publishReplacing(new UploadTask(existingZipOnly), "_E_LSDK");
                        } catch (Exception e) {
                        }
                    }
                } else {
                    int low = LogLevel.WARNING.low;
                }
            }
        }
    }

    /**
     * Uploads either an already packed zip file or freshly packed logs.
     */
    public final boolean sendLogs(boolean existingZipOnly) {
        // fileLock keeps FlushTask and UploadTask from packing or uploading at the same time.
        synchronized (fileLock) {
            try {
                if (!existingZipOnly) {
                    // A null or empty pack still runs cleanup(false, false), which deletes every
                    // file in the directory, zips included.
                    File packed = packLogs();
                    if (packed != null && packed.length() != 0L) {
                        if (uploadFile(packed)) {
                            // After a successful upload every file, zips included, is deleted.
                            cleanup(false, false);
                            return true;
                        }
                        return false;
                    }
                    cleanup(false, false);
                    return false;
                }
                // Zip-only path: if the upload fails, the files are left for a later attempt.
                File zipFile = findZipFile();
                if (zipFile == null || !uploadFile(zipFile)) {
                    return false;
                }
                cleanup(false, false);
                return true;
            } catch (Exception e) {
                int high = LogLevel.WARNING.high;
                e.getMessage();
                return false;
            }
        }
    }

    /**
     * Kept in the field and in preferences as the string "true" or "false"; a failure to save is
     * ignored.
     */
    public final void setHasErrorInLogs(boolean z) {
        this.hasErrorInLogs = z;
        Context context = this.config.context;
        if (context != null) {
            try {
                SdkPreferences.setStringPref(context, null, "GetHasErrorInLogs", String.valueOf(z));
            } catch (Exception e) {
                e.getMessage();
            }
        }
    }

    /**
     * Any exception from the upload helper counts as failure and yields false.
     */
    public final boolean uploadFile(File file) {
        boolean uploaded = false;
        try {
            SdkConfig sdkConfig = this.config;
            uploaded = UploadHelper.uploadFile(sdkConfig.context, sdkConfig.deploymentKey, sdkConfig.endpoint, file, true);
        } catch (Exception e) {
        }
        return uploaded;
    }

    /**
     * Matches names ending in ".zip" directly inside the log directory.
     */
    public final File findZipFile() {
        File logDir = this.config.logDir;
        int targetSdkVersion = UtilityFunctions.targetSDKversion;
        ArrayList<File> arrayList = new ArrayList<>();
        if (logDir.isDirectory()) {
            File[] listFiles = logDir.listFiles();
            if (listFiles != null) {
                for (File file : listFiles) {
                    if (file.getName().endsWith("." + "zip")) {
                        arrayList.add(file);
                    }
                }
            }
        }
        // With two or more zips, the first one listFiles returns is used; the platform does not
        // guarantee that order.
        if (arrayList.size() >= 2) {
            int low = LogLevel.ERROR.low;
            return arrayList.get(0);
        }
        if (arrayList.size() == 1) {
            return arrayList.get(0);
        }
        return null;
    }

    /**
     * Saved as the string "true" or "false"; it has no effect unless the context is set.
     */
    public final void setPendingExportLogs(boolean z) {
        Context context = this.config.context;
        if (context != null) {
            try {
                SdkPreferences.setStringPref(context, null, "sharedPreferencePendingExportLogs", String.valueOf(z));
            } catch (Exception e) {
                e.getMessage();
            }
        }
    }

    /**
     * Turns each stored row into a JSON object, e.g. "5|16|boom|at X|Cls|1.0|2.0|3.0|Foreground"
     * becomes timestamp 5, code 16, message "boom", stackTrace "at X", className "Cls", appState
     * "Foreground" and location {1.0, 2.0, 3.0}. It returns null when device info is missing, the
     * file has no rows, or any row fails to parse, since one bad row discards the whole batch.
     */
    public final JSONObject buildReport() throws JSONException {
        JSONObject deviceInfo = readDeviceInfo();
        BufferedReader bufferedReader = null;
        if (deviceInfo == null) {
            return null;
        }
        JSONArray messages = new JSONArray();
        Defaults defaults = Defaults.INSTANCE;
        try {
            // A missing log file throws here and also ends in null.
            bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(this.config.logFile), "UTF-8"));
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    break;
                }
                if (!readLine.isEmpty()) {
                    String[] fields = readLine.split("\\|");
                    HashMap<String, Object> row = new HashMap<>();
                    row.put("timestamp", Long.parseLong(fields[0]));
                    row.put("code", Integer.parseInt(fields[1]));
                    row.put("message", fields[2]);
                    row.put("stackTrace", fields[3]);
                    row.put("className", fields[4]);
                    row.put("appState", fields[8]);
                    HashMap<String, Object> location = new HashMap<>();
                    location.put("latitude", Double.parseDouble(fields[5]));
                    location.put("longitude", Double.parseDouble(fields[6]));
                    location.put("altitude", Double.parseDouble(fields[7]));
                    row.put("location", new JSONObject(location));
                    messages.put(new JSONObject(row));
                }
            }
            if (messages.length() == 0) {
                messages = null;
            }
        } catch (Exception e) {
            int low = LogLevel.ERROR.low;
            e.getMessage();
            messages = null;
        } finally {
            UtilityFunctions.closeQuietly(bufferedReader);
        }
        if (messages == null) {
            return null;
        }
        JSONObject report = new JSONObject();
        report.put("device", deviceInfo);
        report.put("messages", messages);
        return report;
    }

    /**
     * Every config field checked here must be non-null. It then creates the directory if needed,
     * writes device info if it is absent, measures the directory and enables logging; if any step
     * fails, loggingEnabled keeps its old value.
     */
    public final void initLogDirectory() {
        synchronized (directoryLock) {
            SdkConfig sdkConfig = this.config;
            if (sdkConfig != null && sdkConfig.context != null && sdkConfig.dbVersion != null && sdkConfig.deploymentKey != null && sdkConfig.deviceInfoFile != null) {
                File file = sdkConfig.logDir;
                if (file != null && sdkConfig.logFile != null && sdkConfig.endpoint != null && sdkConfig.sdkVersion != null) {
                    if (!file.exists() && !this.config.logDir.mkdirs()) {
                        return;
                    }
                    if (this.config.deviceInfoFile.exists() || writeDeviceInfo()) {
                        this.logSize = directorySize(this.config.logDir);
                        // Here the limit is strictly greater than 1 MiB, while writeLog sets the
                        // flag at or above it.
                        this.sizeLimitExceeded = this.logSize > 1048576L;
                        this.loggingEnabled = true;
                    }
                    return;
                }
            }
            int low = LogLevel.WARNING.low;
        }
    }

    /**
     * Boolean.valueOf gives true only for "true", ignoring case, so any other stored value,
     * including null, reads as false.
     */
    public final void loadHasErrorInLogs() {
        Context context = this.config.context;
        if (context != null) {
            try {
                this.hasErrorInLogs = Boolean.valueOf(SdkPreferences.getStringPref(context, null, "GetHasErrorInLogs"));
            } catch (Exception e) {
                this.hasErrorInLogs = false;
            }
        }
    }

    /**
     * Needs both "tlog_" and ".zip" in the name, a narrower test than findZipFile's suffix match.
     */
    public final boolean hasPendingZip() {
        File[] listFiles = this.config.logDir.listFiles();
        if (listFiles == null) {
            return false;
        }
        for (File file : listFiles) {
            if (file.getName().contains("tlog_") && file.getName().contains(".zip")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Lines are joined without separators before parsing; any read or parse failure returns null,
     * which cleanup and buildReport treat as "no device info".
     */
    public final JSONObject readDeviceInfo() {
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(this.config.deviceInfoFile), "UTF-8"));
            StringBuilder stringBuilder = new StringBuilder();
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    break;
                }
                stringBuilder.append(readLine);
            }
            return new JSONObject(stringBuilder.toString());
        } catch (Exception e) {
            return null;
        } finally {
            UtilityFunctions.closeQuietly(bufferedReader);
        }
    }

    /**
     * Overwrites the file. A stored device ID is preferred over a freshly computed one. A failure
     * while filling the JSON is only logged, and the partial object is still written with true
     * returned.
     */
    public final boolean writeDeviceInfo() {
        FileOutputStream fileOutputStream = null;
        OutputStreamWriter outputStreamWriter = null;
        Writer bufferedWriter = null;
        try {
            fileOutputStream = new FileOutputStream(this.config.deviceInfoFile, false);
            outputStreamWriter = new OutputStreamWriter(fileOutputStream, "UTF-8");
            bufferedWriter = new BufferedWriter(outputStreamWriter);
            SdkConfig sdkConfig = this.config;
            String deviceId = DeviceIdStore.getStoredId(sdkConfig.context);
            if (deviceId == null) {
                deviceId = DeviceInfo2.getDeviceId(sdkConfig.context);
            }
            DeviceInfo2.readManufacturer();
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            String osVersion = DeviceInfo2.getOsVersion();
            DeviceInfo2.readDisplay();
            String buildNumber = Build.DISPLAY;
            String deploymentKey = sdkConfig.deploymentKey;
            String sdkVersion = sdkConfig.sdkVersion;
            String dbVersion = sdkConfig.dbVersion;
            String gpsVersion = sdkConfig.gpsVersion;
            JSONObject jSONObject = new JSONObject();
            try {
                jSONObject.put("deviceId", deviceId);
                jSONObject.put("deviceManufacturer", manufacturer);
                jSONObject.put("deviceModel", model);
                jSONObject.put("deviceOperatingSystem", osVersion);
                jSONObject.put("deviceBuildNumber", buildNumber);
                jSONObject.put("deploymentKey", deploymentKey);
                jSONObject.put("sdkVersion", sdkVersion);
                jSONObject.put("dbVersion", dbVersion);
                jSONObject.put("gpsVersion", gpsVersion);
                jSONObject.put("platform", "Android");
            } catch (Exception e) {
                Diagnostics.logMessage(LogLevel.WARNING.low, "TUDeviceInformation", "Error during converting JSON to Strings:" + e.getMessage(), e);
            }
            bufferedWriter.write(jSONObject.toString());
            return true;
        } catch (Exception e2) {
            return false;
        } finally {
            // The buffered writer is closed first so its contents are flushed through the stream
            // writer into the file.
            UtilityFunctions.closeQuietly(bufferedWriter);
            UtilityFunctions.closeQuietly(outputStreamWriter);
            UtilityFunctions.closeQuietly(fileOutputStream);
        }
    }

    /**
     * Returns whether another upload attempt is allowed; after three failures
     * further attempts are blocked for an hour.
     */
    public final boolean canRetry() {
        // retryAllowed is cleared on the third failure and is reset only by ResetTimerTask. Every
        // timer is scheduled once when back-off begins, so later blocked calls do not restart the hour.
        if (this.failedAttempts < 3 && this.retryAllowed) {
            this.retryAllowed = true;
            return true;
        }
        // Example: failedAttempts is 3 and retryAllowed is true, so back-off starts, a one-hour
        // reset is scheduled and false is returned; later calls skip this block and return false
        // until the reset runs.
        if (this.retryAllowed) {
            this.retryAllowed = false;
            // Cancelling the old Timer keeps at most one reset timer thread pending.
            Timer timer = this.retryTimer;
            if (timer != null) {
                timer.cancel();
                this.retryTimer.purge();
            }
            this.retryTimer = new Timer();
            this.retryTimer.schedule(new ResetTimerTask(), 3600000L);
        }
        return this.retryAllowed;
    }

    /**
     * The report name is the log path plus "_" and the current millis, e.g. "<log>_123", and the
     * zip adds ".zip". The log and device-info files are deleted before zipping, so the archive
     * holds the report plus whatever else remains. initLogDirectory later writes the device info
     * again.
     */
    public final File packLogs() {
        try {
            String str = this.config.logFile.getAbsolutePath() + "_" + System.currentTimeMillis();
            JSONObject buildReport = buildReport();
            if (buildReport == null) {
                return null;
            }
            // over the size limit the report is only written when it holds messages
            boolean writeReport;
            if (!this.sizeLimitExceeded) {
                writeReport = true;
            } else {
                writeReport = false;
                if (buildReport.has("messages")) {
                    try {
                        writeReport = ((JSONArray) buildReport.get("messages")).length() > 0;
                    } catch (Exception e) {
                        writeReport = false;
                    }
                }
            }
            File reportFile = null;
            if (writeReport) {
                Writer writer = null;
                try {
                    reportFile = new File(str);
                    writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(reportFile), "UTF-8"));
                    writer.write(buildReport.toString());
                } catch (Exception e) {
                    if (reportFile != null && reportFile.isFile()) {
                        reportFile.delete();
                    }
                } finally {
                    UtilityFunctions.closeQuietly(writer);
                }
            }
            // Removed even when no report was written, so a report that fails over the size limit
            // drops those rows.
            this.config.logFile.delete();
            this.config.deviceInfoFile.delete();
            File zipFile = new File(str + ".zip");
            File existingZip = findZipFile();
            if (existingZip != null) {
                // An existing zip takes the new report, which may be null when none was written,
                // and is renamed to the new name; otherwise the whole directory is zipped.
                UtilityFunctions.updateZipArchive(existingZip, reportFile, 0L);
                existingZip.renameTo(zipFile);
            } else {
                UtilityFunctions.zipDirectory(this.config.logDir, zipFile);
            }
            // The plain report copy is removed once it is inside the archive.
            if (reportFile != null && reportFile.exists()) {
                reportFile.delete();
            }
            if (!zipFile.exists()) {
                return null;
            }
            return zipFile;
        } catch (Exception e) {
            e.getMessage();
            return null;
        }
    }

    /**
     * Static, so it reaches its manager only through LogManager.instance.
     */
    public static final class FlushTask implements Runnable {
        @Override
        public void run() {
            LogManager logManager = LogManager.instance;
            if (logManager != null) {
                // The conditions are checked again because files, connectivity or back-off may
                // have changed between queuing and running.
                synchronized (retryLock) {
                    boolean logEmpty = logManager.config.logFile.length() == 0L;
                    boolean hasZip = logManager.hasPendingZip();
                    if (logEmpty && !hasZip) {
                        logManager.uploading = false;
                    } else {
                        boolean canRetry = logManager.canRetry();
                        if (ConnectionInformation.isWifiConnected(logManager.config.context, SdkState.getCollector().ethernetAsWifiEnabled) && canRetry) {
                            logManager.uploading = true;
                            // Sends only the pending zip when the log is empty; otherwise the log
                            // is packed first.
                            boolean sent = logManager.sendLogs(logEmpty && hasZip);
                            // Runs whatever the result, because packLogs deleted the device-info
                            // file and cleanup may have disabled logging.
                            logManager.initLogDirectory();
                            if (sent) {
                                int low = LogLevel.INFO.low;
                                logManager.failedAttempts = 0;
                                logManager.setPendingExportLogs(false);
                            } else {
                                int low = LogLevel.WARNING.low;
                                // The third consecutive failure makes the next canRetry call start
                                // the one-hour back-off.
                                logManager.failedAttempts++;
                                logManager.setPendingExportLogs(true);
                            }
                            logManager.uploading = false;
                        } else {
                            logManager.uploading = false;
                            logManager.setPendingExportLogs(true);
                            int low = LogLevel.WARNING.low;
                        }
                    }
                }
            }
        }
    }

    /**
     * Appends one drained batch to the log file and then applies the error flag and any flush it
     * was created with.
     */
    public final class LogWriteTask implements Runnable {
        public boolean flush;
        public boolean markError;
        public List<String> lines;

        public LogWriteTask(List<String> lines, boolean flush, boolean markError) {
            this.flush = flush;
            this.markError = markError;
            this.lines = lines;
        }

        @Override
        public void run() {
            FileOutputStream fileOutputStream = null;
            OutputStreamWriter outputStreamWriter = null;
            try {
                fileOutputStream = new FileOutputStream(LogManager.this.config.logFile, true);
                outputStreamWriter = new OutputStreamWriter(fileOutputStream, "UTF-8");
                BufferedWriter bufferedWriter = new BufferedWriter(outputStreamWriter);
                boolean written = false;
                try {
                    // Over the limit the rows are dropped, but written still becomes true, so the
                    // error flag and the flush still happen.
                    if (!LogManager.this.sizeLimitExceeded) {
                        for (int i = 0; i < lines.size(); i++) {
                            bufferedWriter.write(lines.get(i) + "\n");
                            // Each row's characters plus one newline are added to the size that
                            // writeLog compares against its thresholds.
                            LogManager.this.logSize += lines.get(i).length() + 1;
                        }
                    }
                    written = true;
                } catch (Exception e) {
                    LogManager current = LogManager.instance;
                } finally {
                    try {
                        bufferedWriter.close();
                    } catch (Exception e) {
                    }
                }
                if (written) {
                    if (markError) {
                        LogManager.this.setHasErrorInLogs(true);
                    }
                    if (flush) {
                        // Called on the executor thread after the file is closed, so the flush
                        // sees the new rows on disk.
                        LogManager.this.flushLogs();
                    }
                }
            } catch (Exception e) {
                LogManager current = LogManager.instance;
            } finally {
                // bufferedWriter.close has already closed the chain; these closes are repeated and
                // their exceptions ignored.
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (Exception e) {
                    }
                }
                if (outputStreamWriter != null) {
                    try {
                        outputStreamWriter.close();
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * Unlike FlushTask, it leaves the pending-export preference unchanged and does not recheck
     * connectivity at run time.
     */
    public final class UploadTask implements Runnable {
        public boolean existingZipOnly;

        public UploadTask(boolean existingZipOnly) {
            this.existingZipOnly = existingZipOnly;
        }

        @Override
        public void run() {
            try {
                LogManager.setUploading(LogManager.this, true);
                boolean sent = LogManager.this.sendLogs(existingZipOnly);
                // Re-creates the device info removed by packing and re-enables logging before the
                // uploading flag is cleared.
                LogManager.this.initLogDirectory();
                LogManager.setUploading(LogManager.this, false);
                if (sent) {
                    int low = LogLevel.INFO.low;
                    LogManager.this.failedAttempts = 0;
                } else {
                    int low = LogLevel.ERROR.low;
                    LogManager.this.failedAttempts++;
                }
            } catch (Exception e) {
                LogManager current = LogManager.instance;
            }
        }
    }

    /**
     * Runs once, an hour after back-off starts, and reopens attempts with a fresh failure count.
     */
    public final class ResetTimerTask extends TimerTask {
        @Override
        public void run() {
            LogManager logManager = LogManager.this;
            logManager.retryAllowed = true;
            logManager.failedAttempts = 0;
            // Cancels only this task; the Timer is cancelled the next time canRetry starts a
            // back-off.
            cancel();
        }
    }
}
