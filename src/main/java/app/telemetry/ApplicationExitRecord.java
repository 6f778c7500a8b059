/*
 * Captures one Android ApplicationExitInfo as a flat snapshot that prints as JSON, and stores ANR
 * timestamps in shared preferences. The constructor copies each exit field once and reads the
 * whole trace stream into one string. toString turns the importance and reason codes into readable
 * names through two switch tables. saveAnrTimestamps is static and does not touch any instance.
 */
package app.telemetry;

import android.annotation.SuppressLint;
import android.app.ApplicationExitInfo;
import android.content.Context;
import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every field starts at -16384 (as text for the String fields). Description, pss and trace keep
 * that value when the constructor has nothing to copy.
 */
public final class ApplicationExitRecord {
    public String description = "-16384";
    public int importance = -16384;
    public int packageUid = -16384;
    public String processName = "-16384";
    public long pss = -16384;
    public int reason = -16384;
    public long timestamp = -16384;
    public String trace = "-16384";

    @SuppressLint("WrongConstant")
    public ApplicationExitRecord(ApplicationExitInfo applicationExitInfo) {
        // A null description leaves the -16384 text in place. The description key therefore still
        // appears in toString output.
        if (applicationExitInfo.getDescription() != null) {
            this.description = applicationExitInfo.getDescription();
        }
        this.importance = applicationExitInfo.getImportance();
        this.packageUid = applicationExitInfo.getPackageUid();
        this.processName = applicationExitInfo.getProcessName();
        // Only a positive PSS is copied. Zero or a negative reading keeps -16384.
        if (applicationExitInfo.getPss() > 0) {
            this.pss = applicationExitInfo.getPss();
        }
        this.reason = applicationExitInfo.getReason();
        this.timestamp = applicationExitInfo.getTimestamp();
        try {
            // A null stream means there is no trace, and trace keeps -16384.
            InputStream traceInputStream = applicationExitInfo.getTraceInputStream();
            if (traceInputStream != null) {
                try {
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(traceInputStream));
                    StringBuilder builder = new StringBuilder();
                    // readLine strips line endings, and the lines are joined with no separator.
                    // For example, lines "a" and "b" give "ab".
                    for (String readLine = bufferedReader.readLine(); readLine != null; readLine = bufferedReader.readLine()) {
                        builder.append(readLine);
                    }
                    this.trace = builder.toString();
                } catch (Throwable th) {
                    try {
                        traceInputStream.close();
                    } catch (Throwable closeError) {
                        th.addSuppressed(closeError);
                    }
                    throw th;
                }
            }
            if (traceInputStream != null) {
                traceInputStream.close();
            }
        } catch (IOException e) {
            this.trace = "-32768";
            Diagnostics.logMessage(LogLevel.WARNING.low, "TUApplicationExitInfo", MessageBuilder.start("IOException reading trace stream: ").append(e.getMessage()).toString(), e);
        }
    }

    /**
     * Joins the list with commas in iteration order and overwrites the key. For example, [1500,
     * 2700] becomes "1500,2700", and an empty list becomes "". apply() writes asynchronously. A
     * failure, including a null list, is logged at warning level rather than thrown.
     */
    public static void saveAnrTimestamps(Context context, ArrayList<Long> arrayList) {
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences("TUApplicationExitInfoV2", 0);
            StringBuilder builder = new StringBuilder();
            // The separator is empty before the first element and a comma after that, so the text
            // has no leading comma.
            String str = "";
            for (Long l : arrayList) {
                builder.append(str);
                builder.append(l);
                str = ",";
            }
            sharedPreferences.edit().putString("ANR_TIMESTAMPS_PREF_KEY", builder.toString()).apply();
        } catch (Exception e) {
            ErrorLogger.logError(e, MessageBuilder.start("Exception writing ANR prefs: "), LogLevel.WARNING.low, "TUApplicationExitInfo", e);
        }
    }

    /**
     * Names the reason codes 0 to 13. Any other code, including -16384, comes back as its decimal
     * text.
     */
    public final String getReasonName() {
        String str;
        switch (this.reason) {
            case 0:
                str = "REASON_UNKNOWN";
                break;
            case 1:
                str = "REASON_EXIT_SELF";
                break;
            case 2:
                str = "REASON_SIGNALED";
                break;
            case 3:
                str = "REASON_LOW_MEMORY";
                break;
            case 4:
                str = "REASON_CRASH";
                break;
            case 5:
                str = "REASON_CRASH_NATIVE";
                break;
            case 6:
                str = "REASON_ANR";
                break;
            case 7:
                str = "REASON_INITIALIZATION_FAILURE";
                break;
            case 8:
                str = "REASON_PERMISSION_CHANGE";
                break;
            case 9:
                str = "REASON_EXCESSIVE_RESOURCE_USAGE";
                break;
            case 10:
                str = "REASON_USER_REQUESTED";
                break;
            case 11:
                str = "REASON_USER_STOPPED";
                break;
            case 12:
                str = "REASON_DEPENDENCY_DIED";
                break;
            case 13:
                str = "REASON_OTHER";
                break;
            default:
                str = String.valueOf(this.reason);
                break;
        }
        return str;
    }

    /**
     * Builds a new JSONObject on each call. Importance codes 130 and 230 both print
     * IMPORTANCE_PERCEPTIBLE, and 150 and 325 both print IMPORTANCE_TOP_SLEEPING. On a
     * JSONException the object built so far is returned, so the keys after the failing one are
     * missing.
     */
    @Override
    public String toString() {
        String str;
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("description", this.description);
            switch (this.importance) {
                case 100:
                    str = "IMPORTANCE_FOREGROUND";
                    break;
                case 125:
                    str = "IMPORTANCE_FOREGROUND_SERVICE";
                    break;
                case 130:
                case 230:
                    str = "IMPORTANCE_PERCEPTIBLE";
                    break;
                case 150:
                case 325:
                    str = "IMPORTANCE_TOP_SLEEPING";
                    break;
                case 200:
                    str = "IMPORTANCE_VISIBLE";
                    break;
                case 300:
                    str = "IMPORTANCE_SERVICE";
                    break;
                case 350:
                    str = "IMPORTANCE_CANT_SAVE_STATE";
                    break;
                case 400:
                    str = "IMPORTANCE_CACHED";
                    break;
                case 500:
                    str = "IMPORTANCE_EMPTY";
                    break;
                case 1000:
                    str = "IMPORTANCE_GONE";
                    break;
                default:
                    str = String.valueOf(this.importance);
                    break;
            }
            jSONObject.put("importance", str);
            jSONObject.put("packageUid", this.packageUid);
            // Putting a null value removes the key, so a null processName leaves no processName
            // entry.
            jSONObject.put("processName", this.processName);
            jSONObject.put("pss", this.pss);
            jSONObject.put("reason", getReasonName());
            jSONObject.put("timestamp", this.timestamp);
            jSONObject.put("trace", this.trace);
        } catch (JSONException e) {
            Diagnostics.logMessage(LogLevel.WARNING.low, "TUApplicationExitInfo", MessageBuilder.start("Failed to serialize: ").append(e.getMessage()).toString(), e);
        }
        return jSONObject.toString();
    }
}
