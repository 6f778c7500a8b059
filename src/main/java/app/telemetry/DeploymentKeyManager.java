/*
 * Validates the SDK deployment key in two stages and keeps the outcome in static fields and app
 * preferences. A key is first checked offline by recomputing its middle hash segment, then online
 * against a check URL. The online answer is signed and time-stamped, and it sets the expiration
 * time, the priority SDK id list and the expired flag. New keys come from a form POST to the
 * registration URL. Registration always broadcasts its RegistrationInfo, while key checks
 * broadcast only when notify is set. Failures are kept as numeric codes appended to a shared
 * errorCode string, and checkExpiration starts a fresh background check once the stored expiration
 * has passed.
 */
package app.telemetry;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.cyleren.sdk.framework.AutomatedCollection;
import com.cyleren.sdk.framework.SdkState;
import com.cyleren.sdk.framework.TUException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All state is static and shared by every caller, including the KeyCheckTask running on the SDK
 * executor.
 */
public final class DeploymentKeyManager {
    /**
     * Key that last passed the online check; checkDeploymentKey skips the network for this same
     * key until its expiration time.
     */
    public static String lastCheckedKey = "";
    /**
     * Expiration in seconds since the epoch, as compared with currentTimeMillis()/1000;
     * getExpirationTime loads it lazily from preferences.
     */
    public static long expirationTime;
    /**
     * Concatenation of numeric failure codes; it is reset to "" after a successful registration
     * request or key check.
     */
    public static String errorCode;
    /**
     * Limit on the length of the current errorCode, above which addErrorCode stops replacing it.
     */
    public static int maxErrorLength;
    /**
     * Set when checkExpiration starts a background check; the next call that sees it set clears it
     * and returns false.
     */
    public static boolean expirationInProgress;

    static {
        Defaults defaults = Defaults.INSTANCE;
        // -16384 marks an expiration time that has not been loaded from preferences yet
        expirationTime = -16384;
        errorCode = "";
        maxErrorLength = 41;
        expirationInProgress = false;
    }

    /**
     * Background job queued by submitDeploymentKey: it runs the offline check, then the online
     * one, and stores the outcome in the RegistrationInfo it holds.
     */
    public static final class KeyCheckTask implements Runnable {
        public RegistrationInfo info;

        public KeyCheckTask(RegistrationInfo info) {
            this.info = info;
        }

        @Override
        public void run() {
            Context context = this.info.context;
            String str = this.info.deploymentKey;
            String previousKey = DeploymentKeyManager.lastCheckedKey;
            boolean z = false;
            // A null key records 6951, drops the stored key and leaves the result false.
            if (str == null) {
                DeploymentKeyManager.addErrorCode(DeploymentKeyManager.errorCode + String.valueOf(6951) + " DK is null");
                SdkPreferences.removePref(context, "DeploymentKey");
            } else {
                // the key has the form "<salt>-<hash>-<suffix>" and is first checked offline
                boolean offlineCheckPassed = false;
                try {
                    // String.split drops trailing empty strings, so "a-b-" yields two parts and
                    // fails with 6851, while "a--c" yields three parts with an empty middle.
                    String[] split = str.split("-");
                    if (split.length == 3) {
                        String toLowerCase = split[1].toLowerCase();
                        // The middle segment must equal, ignoring case, the SHA-256 hex digest
                        // that DeviceIdHasher builds from the first and third segments and the app
                        // package name.
                        offlineCheckPassed = toLowerCase.equals(DeviceIdHasher.sha256Hex(split[0], split[2], context.getPackageName()).toLowerCase());
                    } else {
                        // Wrong segment count appends 6851 with no separator; offlineCheckPassed
                        // stays false, so " 6757" follows, e.g. "" becomes "6851" and then "6851
                        // 6757".
                        DeploymentKeyManager.addErrorCode(DeploymentKeyManager.errorCode + String.valueOf(6851));
                    }
                } catch (Exception e) {
                    // A hashing exception also leaves offlineCheckPassed false and ends in the
                    // 6757 branch.
                    ErrorLogger.logError(e, MessageBuilder.start("Offline_DK_Check failed: "), LogLevel.WARNING.low, "TURegistration", e);
                }
                if (offlineCheckPassed) {
                    // The key is stored only after both stages pass; an online failure leaves any
                    // previously stored key in place.
                    if (DeploymentKeyManager.checkDeploymentKey(context, str)) {
                        SdkPreferences.setStringPref(context, null, "DeploymentKey", str);
                        z = true;
                    }
                } else {
                    DeploymentKeyManager.addErrorCode(DeploymentKeyManager.errorCode + " " + String.valueOf(6757));
                    SdkPreferences.removePref(context, "DeploymentKey");
                }
            }
            // The result is written into info before the broadcast so receivers of the extra see
            // it.
            this.info.result = Boolean.valueOf(z);
            try {
                // Broadcast errors are swallowed; the result already sits in info either way.
                if (this.info.notify) {
                    Intent intent = new Intent("tusdk_12");
                    intent.putExtra("tusdk_13", this.info);
                    LocalBroadcastManager.getInstance(this.info.context).sendBroadcast(intent);
                }
            } catch (Exception e2) {
            }
        }
    }

    public static String getErrorCode() {
        return errorCode;
    }

    /**
     * Callers pass the full new string (current code plus a suffix), so this replaces rather than
     * appends. The length test uses the old value: a 40-character code may still grow to 44, after
     * which later codes are only logged.
     */
    public static void addErrorCode(String code) {
        Diagnostics.logMessage(LogLevel.WARNING.low, "TURegistration", "Token check failed with errorCode " + code, null);
        if (errorCode.length() <= maxErrorLength) {
            errorCode = code;
        }
    }

    /**
     * Receives seconds from checkDeploymentKey; a failed write is logged and ignored.
     */
    public static void saveLastCheckTime(Context context, long j) {
        try {
            SdkPreferences.setLongPref(context, "DK_LAST_TIME", j);
        } catch (Exception e) {
            Diagnostics.logMessage(LogLevel.ERROR.low, "TURegistration", e.getMessage(), e);
        }
    }

    /**
     * Expiration is in seconds and is scaled to milliseconds. Example: expiration 1,000 gives
     * 1,000,000 ms; at 1,000,500 ms a check starts and true is returned, at 999,000 ms false is
     * returned.
     */
    public static boolean checkExpiration(Context context) {
        long currentTimeMillis = System.currentTimeMillis();
        // A call made while a check is flagged clears the flag and returns false, so a later call
        // after expiry can start another check.
        if (expirationInProgress || currentTimeMillis <= getExpirationTime(context) * 1000L) {
            expirationInProgress = false;
            return false;
        }
        if (!expirationInProgress) {
            expirationInProgress = true;
            // The receiver is registered before the task is queued; the session token is submitted
            // with true for notify, which makes the task broadcast its result.
            AutomatedCollection.registerDkCheckReceiver(context);
            submitDeploymentKey(context, SdkState.sessionToken, true, false, false);
        }
        return true;
    }

    /**
     * Fetches a new key synchronously on the calling thread, then broadcasts "tusdk_14" with the
     * outcome; any exception, including from the broadcast, is swallowed.
     */
    public static void registerDeployment(Context context, String key, String referrer) {
        RegistrationInfo info = new RegistrationInfo(context, null, key, false, referrer, true, false);
        try {
            String deploymentKey = requestDeploymentKey(context, key, referrer);
            Defaults defaults = Defaults.INSTANCE;
            // "-32768" is the failure sentinel returned by requestDeploymentKey.
            if (deploymentKey.equals("-32768")) {
                info.result = false;
            } else {
                info.result = true;
                info.deploymentKey = deploymentKey;
            }
            Intent intent = new Intent("tusdk_14");
            intent.putExtra("tusdk_15", info);
            LocalBroadcastManager.getInstance(info.context).sendBroadcast(intent);
        } catch (Exception e) {
        }
    }

    /**
     * The check runs asynchronously, so its result arrives only through info and the optional
     * broadcast; if the executor throws, nothing is reported.
     */
    public static void submitDeploymentKey(Context context, String key, boolean notify, boolean fromRegistration, boolean force) {
        RegistrationInfo info = new RegistrationInfo(context, key, null, notify, null, fromRegistration, force);
        try {
            SdkState.getGenExecutor().execute(new KeyCheckTask(info));
        } catch (Exception e) {
        }
    }

    /**
     * Blocking POST that returns the key from a response header or "-32768"; each failure path
     * appends one code.
     */
    public static String requestDeploymentKey(Context context, String key, String referrer) {
        String deploymentKey = "";
        boolean success = true;
        HttpURLConnection connection = null;
        OutputStream outputStream = null;
        BufferedWriter bufferedWriter = null;
        try {
            Locale locale = Locale.ENGLISH;
            Object[] objArr = new Object[4];
            objArr[0] = QoSSettings.getInstance(context).getRegistrationUrl();
            String osVersion = Build.VERSION.RELEASE;
            objArr[1] = osVersion;
            // The same SDK version literal is sent in the body and by checkDeploymentKey; keep
            // them equal.
            objArr[2] = "12.3.6";
            objArr[3] = Integer.valueOf(Build.VERSION.SDK_INT);
            URL url = new URL(String.format(locale, "%s?os=android&osVersion=%s&sdkVersion=%s&apiVersion=%d", objArr));
            // HttpsURLConnection extends HttpURLConnection, so both branches yield an HTTP
            // connection; any other scheme makes the cast throw ClassCastException, which ends
            // with code 1869.
            if (url.getProtocol().toLowerCase().equals("https")) {
                connection = (HttpsURLConnection) url.openConnection();
            } else {
                connection = (HttpURLConnection) url.openConnection();
            }
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            // Connect and read each time out after 10 seconds; a timeout is a
            // SocketTimeoutException, an IOException, giving 1868.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestProperty("Authorization", "YOUR_AUTHORIZATION_TOKEN");
            connection.setRequestMethod("POST");
            String format;
            // Without a referrer the key is sent as registrationKey; with one it is sent as apiKey
            // together with the package name and referrer.
            if (referrer == null) {
                format = String.format(locale, "registrationKey=%s", key);
            } else {
                format = String.format(locale, "apiKey=%s&packageName=%s&referrer=%s", key, context.getPackageName(), referrer);
            }
            Object[] bodyArgs = new Object[4];
            bodyArgs[0] = format;
            bodyArgs[1] = UtilityFunctions.getVersionCode(context, null);
            bodyArgs[2] = osVersion;
            bodyArgs[3] = "12.3.6";
            // Example body:
            // "registrationKey=K&appVersion=7&os=android&osVersion=14&sdkVersion=12.3.6"; %d
            // requires getVersionCode to return an integral value, otherwise String.format throws
            // and 1869 follows.
            String body = String.format(locale, "%s&appVersion=%d&os=android&osVersion=%s&sdkVersion=%s", bodyArgs);
            outputStream = connection.getOutputStream();
            bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
            bufferedWriter.write(body);
            // Closing the writer flushes the body before connect and getResponseCode; the second
            // close in finally has no further effect.
            bufferedWriter.close();
            outputStream.close();
            connection.connect();
            int responseCode = connection.getResponseCode();
            if (responseCode == 200) {
                // The key comes back in a response header, not in the body.
                deploymentKey = connection.getHeaderField(Strings.decode("VFVURUxBLURFUExPWU1FTlRLRVk="));
                // Each of the three alphanumeric groups may be empty, so "--" passes. A missing
                // header gives null, and matches then throws NullPointerException, ending in the
                // generic catch with 1869.
                if (deploymentKey.matches("[0-9a-zA-Z]*-[0-9a-zA-Z]*-[0-9a-zA-Z]*")) {
                    errorCode = "";
                } else {
                    addErrorCode(getErrorCode() + String.valueOf(1808));
                    success = false;
                }
                connection.getInputStream().close();
            } else {
                // 403 appends 5103; any other non-200 status is logged and appends 5177; both
                // close the error stream.
                if (responseCode == 403) {
                    addErrorCode(getErrorCode() + String.valueOf(5103));
                    connection.getErrorStream().close();
                } else {
                    Diagnostics.logMessage(LogLevel.WARNING.low, "TURegistration", "Registration Error Unknown server error:" + responseCode, null);
                    addErrorCode(getErrorCode() + String.valueOf(5177));
                    connection.getErrorStream().close();
                }
                success = false;
            }
        } catch (MalformedURLException e) {
            Diagnostics.logMessage(LogLevel.DEBUG.low, "TURegistration", "Registration Error: " + e.getMessage(), e);
            addErrorCode(getErrorCode() + String.valueOf(1836));
            success = false;
        } catch (UnknownHostException e) {
            Diagnostics.logMessage(LogLevel.DEBUG.low, "TURegistration", "Registration Error: " + e.getMessage(), e);
            addErrorCode(getErrorCode() + String.valueOf(1851));
            success = false;
        } catch (IOException e) {
            Diagnostics.logMessage(LogLevel.DEBUG.low, "TURegistration", "Registration Error: " + e.getMessage(), e);
            addErrorCode(getErrorCode() + String.valueOf(1868));
            success = false;
        } catch (Exception e) {
            Diagnostics.logMessage(LogLevel.DEBUG.low, "TURegistration", "Registration Error: " + e.getMessage(), e);
            addErrorCode(getErrorCode() + String.valueOf(1869));
            success = false;
        } finally {
            // Cleanup runs on every path; each close is guarded so one failure does not skip the
            // rest.
            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception e) {
                    Diagnostics.logMessage(LogLevel.WARNING.low, "TURegistration", e.getMessage(), e);
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception e) {
                    Diagnostics.logMessage(LogLevel.WARNING.low, "TURegistration", e.getMessage(), e);
                }
            }
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.close();
                } catch (Exception e) {
                    ErrorLogger.logError(e, MessageBuilder.start("Error while retrieving DK: "), LogLevel.WARNING.low, "TURegistration", e);
                }
            }
        }
        // Every failure path sets success to false, so callers see only a valid-looking key or the
        // sentinel.
        if (success) {
            return deploymentKey;
        }
        Defaults defaults = Defaults.INSTANCE;
        return "-32768";
    }

    /**
     * Stored as the string "true" or "false" and read back by hasTimeToleranceFailure.
     */
    public static void setTimeToleranceFailure(Context context, boolean failed) {
        try {
            SdkPreferences.setStringPref(context, null, "TimeToleranceFailure", String.valueOf(failed));
        } catch (Exception e) {
            Diagnostics.logMessage(LogLevel.WARNING.high, "TURegistration", e.getMessage(), e);
        }
    }

    /**
     * A stored 0, a missing value or a read failure all yield -32768, so callers cannot tell them
     * apart.
     */
    public static long getLastCheckTime(Context context) {
        try {
            long longPref = SdkPreferences.getLongPref(context, "DK_LAST_TIME");
            if (longPref != 0) {
                return longPref;
            }
        } catch (Exception e) {
            Diagnostics.logMessage(LogLevel.ERROR.low, "TURegistration", e.getMessage(), e);
        }
        Defaults defaults = Defaults.INSTANCE;
        return -32768;
    }

    /**
     * The cache is set before the write, so a failing preference write still leaves the new value
     * in memory.
     */
    public static void setExpirationTime(Context context, long j) {
        try {
            expirationTime = j;
            SdkPreferences.setStringPref(context, null, "GetDKExpirationTime", String.valueOf(j));
        } catch (Exception e) {
            Diagnostics.logMessage(LogLevel.ERROR.low, "TURegistration", e.getMessage(), e);
        }
    }

    /**
     * Stored as a string and read back by isDkExpired.
     */
    public static void setDkExpired(Context context, boolean expired) {
        try {
            SdkPreferences.setStringPref(context, null, "GetDKExpired", String.valueOf(expired));
        } catch (Exception e) {
            Diagnostics.logMessage(LogLevel.ERROR.low, "TURegistration", e.getMessage(), e);
        }
    }

    /**
     * Only the -16384 sentinel triggers a load; missing, empty or unparsable preferences cache 0,
     * so prefs are not reread and any current time counts as expired.
     */
    public static long getExpirationTime(Context context) {
        long current = expirationTime;
        Defaults defaults = Defaults.INSTANCE;
        if (current == -16384) {
            long j = 0;
            try {
                String stringPref = SdkPreferences.getStringPref(context, null, "GetDKExpirationTime");
                if (!(stringPref == null || stringPref.equals(""))) {
                    j = Long.parseLong(stringPref);
                }
            } catch (Exception e) {
                Diagnostics.logMessage(LogLevel.ERROR.low, "TURegistration", e.getMessage(), e);
            }
            expirationTime = j;
        }
        return expirationTime;
    }

    /**
     * A missing value or anything other than "true" (Boolean.valueOf ignores case) gives false,
     * but an exception while reading leaves the default true.
     */
    public static boolean isDkExpired(Context context) {
        boolean z = true;
        try {
            String stringPref = SdkPreferences.getStringPref(context, null, "GetDKExpired");
            if (stringPref == null) {
                z = false;
            } else if (!Boolean.valueOf(stringPref).booleanValue()) {
                z = false;
            }
        } catch (Exception e) {
        }
        return z;
    }

    /**
     * Missing value or read error both mean no failure recorded.
     */
    public static boolean hasTimeToleranceFailure(Context context) {
        try {
            String stringPref = SdkPreferences.getStringPref(context, null, "TimeToleranceFailure");
            if (stringPref != null) {
                return Boolean.valueOf(stringPref).booleanValue();
            }
        } catch (Exception e) {
            Diagnostics.logMessage(LogLevel.WARNING.high, "TURegistration", e.getMessage(), e);
        }
        return false;
    }

    /**
     * Returns true without a request when the key matches lastCheckedKey and its cached
     * expiration, in seconds, has not passed.
     */
    public static boolean checkDeploymentKey(Context context, String str) {
        long expiration = getExpirationTime(context);
        long currentTime = System.currentTimeMillis() / 1000;
        if (lastCheckedKey.equals(str) && expiration >= currentTime) {
            return true;
        }
        boolean valid = false;
        boolean markExpired = false;
        BufferedReader bufferedReader = null;
        try {
            Object[] objArr = new Object[7];
            objArr[0] = str;
            objArr[1] = Integer.valueOf(4);
            objArr[2] = Integer.valueOf(1);
            objArr[3] = UtilityFunctions.getVersionCode(context, null);
            objArr[4] = Build.VERSION.RELEASE;
            objArr[5] = "12.3.6";
            objArr[6] = Integer.valueOf(Build.VERSION.SDK_INT);
            // credentialVersion 4 and algorithmVersion 1 are fixed; the parameters go in the query
            // string of a GET.
            String format = String.format(Locale.ENGLISH, "deploymentKey=%s&credentialVersion=%d&algorithmVersion=%d&appVersion=%d&os=android&osVersion=%s&sdkVersion=%s&apiVersion=%d", objArr);
            URLConnection connection = new URL(QoSSettings.getInstance(context).getDeploymentKeyCheckUrl() + "?" + format).openConnection();
            connection.setDoInput(true);
            // Unlike the registration POST, this GET allows cached responses.
            connection.setUseCaches(true);
            connection.setRequestProperty("Authorization", "YOUR_AUTHORIZATION_TOKEN");
            int responseCode;
            // The instanceof test picks the cast; a non-HTTP connection throws ClassCastException
            // in the else branch and is only logged by the generic catch.
            if (connection instanceof HttpsURLConnection) {
                ((HttpsURLConnection) connection).setRequestMethod("GET");
                responseCode = ((HttpsURLConnection) connection).getResponseCode();
            } else {
                ((HttpURLConnection) connection).setRequestMethod("GET");
                responseCode = ((HttpURLConnection) connection).getResponseCode();
            }
            if (responseCode == 200) {
                // getDate returns 0 when there is no Date header, making serverTime 0 so the
                // tolerance test fails for any realistic clock.
                long serverTime = connection.getDate() / 1000;
                String salt = connection.getHeaderField("uTimeSecondsSalt");
                boolean expired = false;
                boolean withinTolerance = false;
                if (salt != null) {
                    // The salt header carries the expiration, decoded by Strings.decode and parsed
                    // as seconds; a parse failure jumps to the generic catch and is logged with no
                    // code.
                    expiration = Long.parseLong(Strings.decode(salt));
                    currentTime = System.currentTimeMillis() / 1000;
                    expired = expiration < currentTime;
                    // the device clock must not drift too far from the server time
                    withinTolerance = Math.abs(currentTime - serverTime) < SdkState.getCollector().timeTolerance;
                }
                // Clock drift is tested before expiry, so drift reports 5197 even for an expired
                // key; the failure flag is saved only when the retry attempt count is exactly 2.
                if (!withinTolerance) {
                    addErrorCode(getErrorCode() + String.valueOf(5197));
                    if (RetryConfig.getRetryAttempts(SdkState.getAppContext()) == 2) {
                        Diagnostics.logMessage(LogLevel.INFO.high, "TURegistration", "Deployment Key Check Delta Timestamp Error", null);
                        setTimeToleranceFailure(context, true);
                    }
                } else if (expired) {
                    Diagnostics.logMessage(LogLevel.INFO.high, "TURegistration", "Deployment Key Check Timestamp Expired", null);
                    addErrorCode(getErrorCode() + String.valueOf(4896));
                } else {
                    // The body is read only when the clock is within tolerance and the key has not
                    // expired.
                    InputStream inputStream = connection.getInputStream();
                    InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
                    bufferedReader = new BufferedReader(inputStreamReader);
                    StringBuilder stringBuilder = new StringBuilder();
                    while (true) {
                        String line = bufferedReader.readLine();
                        if (line == null) {
                            break;
                        }
                        stringBuilder.append(line);
                    }
                    String response = stringBuilder.toString();
                    // The signature binds body, key and salt header; a mismatch appends 9518 and
                    // the key is not accepted.
                    if (!UploadCertificates.verifyRequestSignature(response, str, salt, connection.getHeaderField("Signature"))) {
                        Diagnostics.logMessage(LogLevel.INFO.high, "TURegistration", "DK check signature mismatch", null);
                        addErrorCode(getErrorCode() + String.valueOf(9518));
                    } else if (response.contains("pass")) {
                        String priorityIds;
                        try {
                            String ids = ((JSONArray) new JSONObject(response).get("prioritizedSdkIds")).toString();
                            // strip the surrounding brackets of the JSON array
                            priorityIds = ids.substring(1, ids.length() - 1);
                        } catch (Exception e) {
                            priorityIds = SdkPreferences.getStringPref(context, SdkPreferences.getMultiSdkPrefsName(context), "InitializationSDKIdList");
                        }
                        SdkPreferences.setStringPref(context, SdkPreferences.getMultiSdkPrefsName(context), "PrioritySDKIdList", priorityIds);
                        SdkPreferences.updateSortedPriorityIdList(context);
                        SdkPreferences.saveLastFailTime(context, "");
                        // Recording the key lets later calls with the same key skip the network
                        // until the expiration stored next.
                        lastCheckedKey = str;
                        errorCode = "";
                        setExpirationTime(context, expiration);
                        setDkExpired(context, false);
                        // Saves seconds, matching the unit of the expiration check.
                        saveLastCheckTime(context, currentTime);
                        valid = true;
                    } else {
                        // A verified body without "pass" appends 9508 and leaves the key invalid.
                        addErrorCode(getErrorCode() + String.valueOf(9508));
                    }
                }
            } else if (responseCode == 403) {
                // 403 gives 5112, 400 gives 5113 and 401 to 499 give 5114, all marking the key
                // expired; 5xx and other statuses set neither a code nor the flag and yield false.
                Diagnostics.logMessage(LogLevel.INFO.high, "TURegistration", "DK Check Server Error 403", null);
                addErrorCode(getErrorCode() + String.valueOf(5112));
                markExpired = true;
            } else if (responseCode == 400) {
                Diagnostics.logMessage(LogLevel.INFO.high, "TURegistration", "DK Check Error - incorrect param", null);
                addErrorCode(getErrorCode() + String.valueOf(5113));
                markExpired = true;
            } else if (responseCode > 400 && responseCode < 500) {
                Diagnostics.logMessage(LogLevel.INFO.high, "TURegistration", "DK Check Error - server error", null);
                addErrorCode(getErrorCode() + String.valueOf(5114));
                markExpired = true;
            }
        } catch (MalformedURLException e) {
            Diagnostics.logMessage(LogLevel.WARNING.low, "TURegistration", "Deployment Key Check Error: " + e.getMessage(), e);
            addErrorCode(getErrorCode() + String.valueOf(5636));
        } catch (UnknownHostException e) {
            Diagnostics.logMessage(LogLevel.INFO.high, "TURegistration", "Deployment Key Check Error: " + e.getMessage(), e);
            addErrorCode(getErrorCode() + String.valueOf(5651));
        } catch (IOException e) {
            Diagnostics.logMessage(LogLevel.INFO.high, "TURegistration", "Deployment Key Check Unknown Server Error: " + e.getMessage(), e);
            addErrorCode(getErrorCode() + String.valueOf(5668));
        } catch (Exception e) {
            // Only TUException appends 5686; other exceptions, such as parse or cast errors, are
            // logged with no code.
            if (e instanceof TUException) {
                Diagnostics.logMessage(LogLevel.WARNING.low, "TURegistration", "Deployment Key Check Error: " + e.getMessage(), e);
                addErrorCode(getErrorCode() + String.valueOf(5686));
            } else {
                Diagnostics.logMessage(LogLevel.ERROR.low, "TURegistration", "Exception in DK Check: " + e.getMessage(), e);
            }
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (Exception e) {
                    ErrorLogger.logError(e, MessageBuilder.start("DK Check Error while closing BR: "), LogLevel.WARNING.low, "TURegistration", e);
                }
            }
        }
        // a 4xx answer marks the key as expired and resets the initialization id list
        if (markExpired) {
            // Marks the key expired in preferences.
            setDkExpired(context, markExpired);
            // The list is cleared only when it holds more than one id; the fail time is saved in
            // milliseconds, unlike the seconds in DK_LAST_TIME.
            if (SdkPreferences.getInitializationIdList(context).size() > 1) {
                SdkPreferences.saveLastFailTime(context, String.valueOf(System.currentTimeMillis()));
                SdkPreferences.saveInitializationIdList(context, new ArrayList<>());
                SdkPreferences.updateSortedPriorityIdList(context);
            }
        }
        // True only from the "pass" branch; the cached case returned earlier.
        return valid;
    }
}
