/*
 * Downloads a signed remote configuration, checks it, and stores its top-level sections in shared
 * preferences, either on demand or from a one-thread periodic timer. refreshConfig drives the
 * flow. DscDownloader builds the request URL, fetches it, checks server time, expiry and
 * signature, and records expiry and signature on success. parseTopLevelKeys then splits the JSON,
 * and the stored sections are replaced. Results go out as local broadcasts. updateLock serialises
 * downloads across all instances, timerLock guards starting and stopping the timer, and each timer
 * tick refreshes only once the stored expiry time has passed.
 */
package app.telemetry;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.cyleren.sdk.framework.AutomatedCollection;
import com.cyleren.sdk.framework.SdkState;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public final class ConfigStore {

    /**
     * Null until startPeriodicUpdates runs. A shut-down executor counts as not running, so a
     * stopped timer can be started again.
     */
    public                        ScheduledExecutorService     executor = null;
    /**
     * Timer period in seconds; 0 selects the one-hour default with no initial delay.
     */
    public                        long                         intervalSeconds    = 0L;
    /**
     * Initial delay in seconds, used only when intervalSeconds is non-zero.
     */
    public                        long                         initialDelaySeconds = 0L;
    public                        Context                      context;
    /**
     * Replaced by update and rebuilt lazily in refreshConfig; its token decides which
     * configuration is fetched.
     */
    public                        DscDownloader                downloader;
    public final LocalBroadcastManager   localBroadcaster;
    /**
     * Holds one entry per top-level configuration key, plus the updateManagerMeta timestamp
     * written through metaStore, which wraps this same store.
     */
    public final SharedPrefsStore               storage;
    public final DscUpdateMeta                  metaStore;

    public static final Object                configLock      = new Object();
    /**
     * Static, so downloads from every ConfigStore instance run one at a time.
     */
    public static final Object                updateLock      = new Object();
    /**
     * Guards every check and change of executor in startPeriodicUpdates and stopPeriodicUpdates.
     */
    public static final Object                timerLock       = new Object();

    public ConfigStore(final Context context) {
        this.context = context;
        storage = new SharedPrefsStore(context);

        // The downloader starts with the stored deployment key; update can swap it later.
        String token = SdkPreferences.getDeploymentKey(context);

        downloader = new DscDownloader(token, context);
        localBroadcaster = LocalBroadcastManager.getInstance(this.context);

        metaStore = new DscUpdateMeta(storage);
        stopPeriodicUpdates();
    }

    /**
     * Reads the expiry saved by a verified download, stored in seconds, and converts it to
     * milliseconds: a stored 1000 gives a Date of 1000000 ms. No stored value gives the epoch, so
     * the timer treats the configuration as expired. A non-numeric stored value throws
     * NumberFormatException.
     */
    public final Date getLastDscExpiry() {
        String lastDscExpiryTimestamp =
                SdkPreferences.getStringPref(context, null,
                        "LastDSCExpiryTime");

        long lastDscExpiryTimestampMillis;
        if (lastDscExpiryTimestamp == null) {
            lastDscExpiryTimestampMillis = 0L;
        } else {
            lastDscExpiryTimestampMillis = Long.parseLong(lastDscExpiryTimestamp) * 1000L;
        }
        return new Date(lastDscExpiryTimestampMillis);
    }

    /**
     * Maps each top-level key to the text of its value, and every value must itself be an object.
     * For {"a":{"x":1}} the map is a to {"x":1}. For {"a":{"x":1},"b":2}, getJSONObject fails on
     * b, the map is cleared and an empty map is returned, so no partial set is ever stored. Null,
     * empty, or text not starting with { also gives an empty map.
     */
    public final Map<String, String> parseTopLevelKeys(String json) {
        HashMap<String, String> configsMap = new HashMap<>();

        if (json != null && !json.isEmpty() && json.startsWith("{")) {
            JSONObject topLevelJsonObject;
            try {
                topLevelJsonObject = new JSONObject(json);

                Iterator<String> iterator = topLevelJsonObject.keys();

                while (iterator.hasNext()) {
                    String topLevelKey = iterator.next();
                    JSONObject inner = topLevelJsonObject.getJSONObject(topLevelKey);
                    configsMap.put(topLevelKey, inner.toString());
                }

            } catch (Exception e) {
                Diagnostics.logMessage(LogLevel.WARNING.low, "TUDSCUpdateManager",
                        "Problem pulling top-level keys out of raw configuration.", e);
                configsMap.clear();
            }
        } else {
            Diagnostics.logMessage(LogLevel.INFO.low, "TUDSCUpdateManager",
                    "Invalid DSC configuration. Result is:[" + json +
                            "]", null);
        }

        return configsMap;
    }

    /**
     * Downloads and stores the configuration looked up under key (the token of the lookup) as
     * refreshConfig does; later refreshes use the same key.
     */
    public final void update(String key) {
        // Java monitors are reentrant, so refreshConfig taking updateLock again inside this block
        // does not block.
        synchronized (updateLock) {
            downloader = new DscDownloader(key, context);
            refreshConfig(true);
        }
    }

    /**
     * Runs one download under updateLock and reports the outcome through broadcastRefreshResult.
     * The flag suppresses only the success broadcast; failures and signature failures are
     * broadcast regardless. A verified download that yields an empty section map stores nothing
     * and broadcasts nothing.
     */
    public final void refreshConfig(final boolean broadcastResultEnabled) {

        String lastKnownSignature;

        synchronized (updateLock) {

            // Read before downloading because a verified download overwrites
            // LastSuccessfulDSCSignature; comparing afterwards tells whether the new signature
            // equals the previous one.
            lastKnownSignature = getLastSignature();

            // With no downloader, one is rebuilt from the stored deployment key. With no context
            // there is nothing to build it from, and the refresh ends silently.
            if (downloader == null) {
                if (context != null) {
                    final String token =
                            SdkPreferences.getDeploymentKey(context);

                    downloader = new DscDownloader(token, context);
                } else {
                    return;
                }
            }

            DscDownloadResult result = downloader.download();

            if (result.signatureFailure) {
                broadcastRefreshResult(false, false, true);
            } else {
                if (result.configChanged && result.configJson != null) {
                    Map<String, String> configs =
                            parseTopLevelKeys(result.configJson);

                    // An empty map means parsing failed or the object had no keys; the existing
                    // sections are then kept.
                    if (!configs.isEmpty()) {
                        // Clearing first removes sections missing from the new configuration, and
                        // commit writes synchronously before the new entries go in. The clear also
                        // wipes the previous updateManagerMeta, which is rewritten next.
                        storage.preferences.edit().clear().commit();
                        ((SharedPrefsStore) metaStore.store).put("updateManagerMeta",
                                Long.toString(System.currentTimeMillis()));
                        for (String key : configs.keySet()) {
                            String value = configs.get(key);
                            storage.put(key, value);
                        }

                        Context context = this.context;
                        String data = result.configJson;
                        int targetSdkVersion = UtilityFunctions.targetSDKversion;

                        // The hash is taken over the raw downloaded text, encoded with the
                        // platform default charset.
                        String configHash =
                                FileHasher.hash(data.getBytes());

                        // When FileHasher returns null, the fixed string -32768 is stored in its
                        // place, so dev_config_1 is written on every stored refresh.
                        if (configHash == null) {
                            configHash = "-32768";
                        }

                        SdkPreferences.setStringPref(context, null,
                                "dev_config_1",
                                configHash);

                        final String currentSignature = getLastSignature();
                        // True only when a previous signature existed and the newly stored one
                        // equals it.
                        final boolean signatureUnchanged = currentSignature != null && currentSignature.equals(lastKnownSignature);


                        if (broadcastResultEnabled) {
                            broadcastRefreshResult(true, signatureUnchanged, false);
                        }
                    }
                } else {
                    // Every unverified result without a signature failure ends here, including
                    // network, HTTP status, clock and expiry failures.
                    broadcastRefreshResult(false, false, false);
                    Diagnostics.logMessage(LogLevel.INFO.low, "TUDSCUpdateManager",
                            "Refresh configuration did not replace local, due to no configuration downloaded.", null);
                }
            }

        }
    }

    /**
     * Sends a local broadcast with three boolean extras: change goes to DOWNLOAD_DSC_SUCCESS,
     * unchanged to UNCHANGED_CONFIGURATION and signatureFailure to SIGNATURE_FAILURE. Receivers
     * must be registered with the same LocalBroadcastManager to see it.
     */
    public final void broadcastRefreshResult(boolean change, boolean unchanged,
                                             boolean signatureFailure) {
        Intent intent = new Intent("TU: Configuration_Refreshed");
        intent.putExtra("TU: UNCHANGED_CONFIGURATION", unchanged);
        intent.putExtra("TU: DOWNLOAD_DSC_SUCCESS", change);
        intent.putExtra("SIGNATURE_FAILURE", signatureFailure);
        localBroadcaster.sendBroadcast(intent);
    }

    /**
     * True while no downloaded configuration is stored.
     */
    public final boolean isEmpty() {
        // The updateManagerMeta entry lives in the same preferences, so this turns false after any
        // refresh that stores sections.
        return storage.preferences.getAll().isEmpty();
    }

    /**
     * Returns the signature saved by the last verified download, or null before the first one.
     */
    public final String getLastSignature() {
        return SdkPreferences.getStringPref(context, null,
                "LastSuccessfulDSCSignature");
    }

    /**
     * Shutdown rather than termination is checked, so stopPeriodicUpdates makes this false at once
     * even while a tick is still running.
     */
    public final boolean isTimerRunning() {
        return !(executor == null || executor.isShutdown());
    }

    /**
     * Creates a one-thread scheduler and runs the expiry check at a fixed rate; calling it while
     * the timer runs does nothing. With intervalSeconds 0 the first check is immediate and repeats
     * every 3600 seconds. With intervalSeconds 600 and initialDelaySeconds 30, the first check
     * runs after 30 seconds and then every 600.
     */
    public final void startPeriodicUpdates() {
        synchronized (timerLock) {
            try {
                if (!isTimerRunning()) {

                    Runnable timerRunnable = new Runnable() {
                        @Override
                        public void run() {

                            Diagnostics.logMessage(LogLevel.INFO.low, "TUDSCUpdateManager",
                                    "Expiry Time: " +
                                            getLastDscExpiry(),
                                    null);
                            Date now = new Date();

                            // A missing expiry reads as the epoch, so with no stored expiry every
                            // tick refreshes.
                            if (now.after(getLastDscExpiry())) {
                                refreshConfig(true);
                            }
                        }
                    };

                    executor = Executors.newScheduledThreadPool(1);

                    long delay         = 0;
                    long dscRetryDelay = 0;
                    if (intervalSeconds != 0) {
                        dscRetryDelay = intervalSeconds;
                        delay         = initialDelaySeconds;
                    } else {
                        dscRetryDelay = (long) 3600;
                    }

                    if (executor != null && !executor.isShutdown()) {

                        executor.scheduleAtFixedRate(timerRunnable, delay,
                                dscRetryDelay, TimeUnit.SECONDS);
                    }
                }
            } catch (RejectedExecutionException e) {
                Diagnostics.logMessage(LogLevel.WARNING.low, "TUDSCUpdateManager",
                        "Error while scheduling Runnable in esTimer.", e);
            } catch (Exception e) {
                Diagnostics.logMessage(LogLevel.ERROR.low, "TUDSCUpdateManager",
                        "Error while starting DSC periodic updater.", e);
            }
        }
    }

    /**
     * shutdownNow interrupts a running tick and drops pending ones. The executor reference is
     * kept, and isTimerRunning then reports false, so startPeriodicUpdates can create a new one.
     */
    public final void stopPeriodicUpdates() {
        synchronized (timerLock) {
            if (isTimerRunning()) {
                executor.shutdownNow();
            }
        }
    }

    /**
     * Wraps the store that holds the updateManagerMeta timestamp. ConfigStore passes its own
     * SharedPrefsStore, and both getLastUpdateTime and refreshConfig cast to that type.
     */
    public static final class DscUpdateMeta {
        public final EventMarker store;

        public DscUpdateMeta(EventMarker store) {
            this.store = store;
        }

        /**
         * Returns the last stored refresh time in milliseconds, or the epoch when none is stored;
         * a non-numeric value throws NumberFormatException.
         */
        public static Date getLastUpdateTime(DscUpdateMeta meta) {
            String tsStr =
                    ((SharedPrefsStore) meta.store).get("updateManagerMeta");
            if (tsStr == null || tsStr.isEmpty()) {
                return new Date(0L);
            }
            long ts = Long.parseLong(tsStr);

            return new Date(ts);
        }


    }

    /**
     * Fetches and checks the configuration for one token; a verified download saves its expiry and
     * signature as a side effect.
     */
    public static final class DscDownloader {
        public final String  token;
        /**
         * download takes DscFetcher.instance, creating it if needed, when this is null.
         */
        public       DscFetcher     fetcher = DscFetcher.getInstance();
        public final Context context;

        public DscDownloader(String token, Context context) {
            this.token = token;
            this.context = context;
        }

        /**
         * Builds the request URL from the configured base URL, the token, fixed credential and
         * algorithm versions 4 and 1, the OS release, a fixed SDK version string and the API
         * level. Locale.ENGLISH keeps the numbers in ASCII digits. A malformed result is logged
         * and null is returned.
         */
        public final URL buildUrl() {
            String urlFormat = "%s?token=%s&credentialVersion=%d&algorithmVersion=%d&os=android&osVersion=%s&sdkVersion=%s&apiVersion=%d";
            String     url = String.format(Locale.ENGLISH, urlFormat, QoSSettings.getInstance(context).getConfigurationUrl(), token, 4, 1, Build.VERSION.RELEASE,
                    "12.3.6", Build.VERSION.SDK_INT);
            URL        targetUrl = null;
            try {
                targetUrl = new URL(url);
            } catch (Exception e) {
                Diagnostics.logMessage(LogLevel.WARNING.low, "TUDSCUpdateManager", e.getMessage(), e);
            }

            return targetUrl;
        }

        /**
         * Returns one of three results: a verified configuration (false, text, true), a signature
         * failure (true, null, false), or nothing (false, null, false). Checks run in order:
         * fetch, server clock, expiry, HTTP status, then signature. Any exception, including one
         * from a missing salt header, also yields nothing.
         */
        public final DscDownloadResult download() {
            try {
                URL url = buildUrl();

                if (fetcher == null) {
                    if (context == null) {
                        return new DscDownloadResult(false, null, false);
                    }
                    if (DscFetcher.instance == null) {
                        DscFetcher.instance = new DscFetcher();
                    }
                    fetcher = DscFetcher.instance;
                }

                final FetchResult fetchResult = fetcher.fetch(url);
                if (fetchResult == null) {
                    Diagnostics.logMessage(LogLevel.INFO.low, "TUDSCUpdateManager",
                            "Downloading DSC config failed #1.", null);
                    return new DscDownloadResult(false, null, false);
                }
                HttpFetchResult httpResult = (HttpFetchResult) fetchResult;

                byte[] body = httpResult.body;
                String returnString;
                // An empty or missing body becomes an empty string, which still goes through
                // signature verification.
                if (body != null && body.length != 0) {
                    try {
                        returnString = new String(body, "UTF-8");
                    } catch (Exception e) {
                        Diagnostics.logMessage(LogLevel.WARNING.high, "TUStandardByteProcessing", e.getMessage(), e);
                        returnString = "-32768";
                    }
                } else {
                    returnString = "";
                }

                DscSignatureInfo sigInfo = parseHeaders(httpResult.headers);
                final long expiryTimeSecondsLong = sigInfo.expiryTimeSeconds;
                final long currentTime = System.currentTimeMillis();

                // Seconds since the epoch, the same unit as the expiry and the server time.
                final long timeNow = currentTime / 1000;

                boolean timestampHasExpired = expiryTimeSecondsLong < timeNow;

                long currentTimeOffset = httpResult.serverTimeSeconds;
                // The device clock must be within the collector's tolerance of the server time.
                // With device time 1000 s, server time 1030 s and tolerance 60, the check passes.
                // With tolerance 30 it fails, automated collection is stopped and nothing is
                // returned. This check runs before the expiry test.
                if (Math.abs(timeNow - currentTimeOffset) >= SdkState.getCollector()
                        .timeTolerance
                ) {
                    Diagnostics.logMessage(LogLevel.WARNING.low, "TUDSCUpdateManager",
                            "Time Server Validation failed", null);
                    AutomatedCollection.stop( false,
                            true,
                            false,
                            false
                    );
                    return new DscDownloadResult(false, null, false);
                }

                // An expiry equal to the current second still counts as valid; only an earlier one
                // is expired.
                if (!timestampHasExpired) {
                    String     salt               = sigInfo.salt;
                    String     mSignature            = sigInfo.signature;

                    // The status is checked only after the clock and expiry checks, so an error
                    // response must still carry the headers those checks read.
                    if (httpResult.statusCode >= 400) {
                        Diagnostics.logMessage(LogLevel.INFO.low, "TUDSCUpdateManager",
                                "Deployment Configuration Not Available.", null);
                        return new DscDownloadResult(false, null, false);
                    }
                    if (UploadCertificates.verifyRequestSignature(returnString, token,
                            salt, mSignature)) {
                        // Expiry and signature are saved only for verified text; getLastDscExpiry
                        // and refreshConfig read them back.
                        SdkPreferences.setStringPref(context, null,
                                "LastDSCExpiryTime",
                                String.valueOf(expiryTimeSecondsLong));
                        SdkPreferences.setStringPref(context, null,
                                "LastSuccessfulDSCSignature", mSignature);
                        // configChanged is true for every verified download, whether or not the
                        // text differs from what is stored.
                        return new DscDownloadResult(false, returnString, true);
                    }
                    Diagnostics.logMessage(LogLevel.INFO.low, "TUDSCUpdateManager",
                            "Downloaded DSC failed security check.", null);
                    return new DscDownloadResult(true, null, false);

                } else {
                    if (timestampHasExpired) {
                        Diagnostics.logMessage(LogLevel.WARNING.low, "TUDSCUpdateManager",
                                "DSC Download Timestamp Expired", null);
                    } else {
                        Diagnostics.logMessage(LogLevel.WARNING.low, "TUDSCUpdateManager",
                                "DSC Download Check Delta Timestamp Error", null);
                    }

                }

            } catch (Exception e) {
                int errorAmount = LogLevel.WARNING.low;
                ErrorLogger.logError(e, new StringBuilder("DSC Download Check  Error: "), errorAmount,
                        "TUDSCUpdateManager", e);
            }

            // Expired downloads and caught exceptions fall through to this empty result.
            return new DscDownloadResult(false, null, false);
        }
    }

    /**
     * Outcome of download; configJson is non-null only when configChanged is true.
     */
    public static final class DscDownloadResult {
        public final boolean signatureFailure;
        public final String configJson;
        public final boolean configChanged;

        public DscDownloadResult(boolean signatureFailure, String configJson, boolean configChanged) {
            this.signatureFailure = signatureFailure;
            this.configJson = configJson;
            this.configChanged = configChanged;
        }
    }

    /**
     * Values taken from the response headers; expiryTimeSeconds is 0 when the salt header's first
     * value is null.
     */
    public static final class DscSignatureInfo {
        public Long expiryTimeSeconds;
        public String salt;
        public String signature;
    }

    /**
     * Reads the first value of the uTimeSecondsSalt and Signature headers, and parses the expiry
     * as a Long from Strings.decode of the salt. A missing salt header throws, a missing Signature
     * gives an empty string, and decoded text that is not a number throws NumberFormatException.
     */
    public static DscSignatureInfo parseHeaders(Map headers)
            throws UnsupportedEncodingException {
        DscSignatureInfo sigInfo = new DscSignatureInfo();
        String headerSalt = (String) ((List) headers.get("uTimeSecondsSalt")).get(0);
        sigInfo.salt = headerSalt;

        if (headerSalt != null) {
            sigInfo.expiryTimeSeconds = Long.valueOf(Strings.decode(headerSalt));
        } else {
            sigInfo.expiryTimeSeconds = 0L;
        }

        sigInfo.signature = headers.containsKey("Signature")
                ? (String) ((List) headers.get("Signature")).get(0)
                : "";

        return sigInfo;
    }
}
