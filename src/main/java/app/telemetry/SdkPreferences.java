package app.telemetry;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.location.LocationServices;
import com.cyleren.sdk.framework.SdkState;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Static access to the SDK's SharedPreferences, split between a per-package configuration file and
 * a multi-SDK file.
 */
public final class SdkPreferences {
    public static String cachedKey = null;
    public static SubscriptionInfo2 configState = null;

    public static String getDevConfig(Context context) {
        String str = getStringPref(context, null, "dev_config_1");
        if (str == null) {
            Defaults defaults = Defaults.INSTANCE;
            // When no value is stored, the literal "-16384" is returned. The defaults object that
            // was looked up is not used.
            str = "-16384";
        }
        return str;
    }

    public static SimConfig getConfigLocation(Context context) {
        return getConfigHolder(context).simConfig;
    }

    public static String getDeploymentKey(Context context) {
        return getStringPref(context, null, "DeploymentKey");
    }

    public static String getLastKnownDeploymentKey(Context context) {
        return getStringPref(context, null, "lastKnownDKKey");
    }

    public static int getSdkCount(Context context) {
        return getConfigHolder(context).sdkCount;
    }

    public static boolean hasMultipleSdkConfigs(Context context) {
        return getConfigHolder(context).configCount > 1;
    }

    public static boolean isLocationServicesAvailable() {
        try {
            // Touching LocationServices.API throws when the Play Services location library is not
            // present.
            Api<Api.ApiOptions.NoOptions> api = LocationServices.API;
            return true;
        } catch (Exception e) {
            System.out.println("com.google.android.gms.location.LocationServices" + " NOT AVAILABLE.");
            return false;
        }
    }

    /**
     * Rebuilds the cached holder and drops the cached key, so later reads see what is stored now.
     */
    public static void refreshCache(Context context) {
        configState = new SubscriptionInfo2(context);
        cachedKey = null;
    }

    /**
     * Creates the holder once and caches it. This is not synchronized, so two threads may each
     * build one.
     */
    public static SubscriptionInfo2 getConfigHolder(Context context) {
        SubscriptionInfo2 subscriptionInfo2 = configState;
        if (subscriptionInfo2 != null) {
            return subscriptionInfo2;
        }
        configState = new SubscriptionInfo2(context);
        // The recursive call returns the instance cached on the line above.
        return getConfigHolder(context);
    }

    /**
     * The result is "<package>:Configuration". With a null context it is the empty string.
     */
    public static String getPrefsFileName(Context context) {
        if (context == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        sb.append(context.getPackageName());
        sb.append(":Configuration");
        return sb.toString();
    }

    /**
     * Joins with commas and no spaces. An empty list gives "".
     */
    public static String joinWithComma(ArrayList<String> arrayList) {
        String str = "";
        boolean first = true;
        Iterator<String> it = arrayList.iterator();
        while (it.hasNext()) {
            String next = it.next();
            if (first) {
                first = false;
                str = next;
            } else {
                StringBuilder sb = new StringBuilder();
                sb.append(str);
                sb.append(",");
                sb.append(next);
                str = sb.toString();
            }
        }
        return str;
    }

    public static boolean getDceEnabled(Context context) {
        String stringPref = getStringPref(context, getMultiSdkPrefsName(context), "com.default.dce");
        if (stringPref == null) {
            return false;
        }
        // Any value other than a case-insensitive "true" reads as false.
        return Boolean.valueOf(stringPref).booleanValue();
    }

    public static long getLongPref(Context context, String key) {
        if (context == null) {
            return 0;
        }
        return context.getSharedPreferences(getPrefsFileName(context), 0).getLong(key, 0);
    }

    /**
     * A null file name means the default configuration file. A null context returns null.
     */
    public static String getStringPref(Context context, String fileName, String key) {
        if (context == null) {
            return null;
        }
        if (fileName == null) {
            fileName = getPrefsFileName(context);
        }
        return context.getSharedPreferences(fileName, 0).getString(key, null);
    }

    /**
     * Unlike the setters, this dereferences context without checking for null.
     */
    public static void removePref(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(getPrefsFileName(context), 0);
        if (sharedPreferences.contains(key)) {
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.remove(key);
            // commit writes synchronously. That costs time on the calling thread, but the value is
            // on disk when the call returns.
            edit.commit();
        }
    }

    public static void setInitializingSdk(Context context, int sdkId) {
        String multiSdkPrefsName = getMultiSdkPrefsName(context);
        setStringPref(context, multiSdkPrefsName, "InitializingSDKPref", String.valueOf(sdkId));
    }

    public static void setLongPref(Context context, String key, long value) {
        if (context == null) {
            return;
        }
        SharedPreferences.Editor edit = context.getSharedPreferences(getPrefsFileName(context), 0).edit();
        edit.putLong(key, value);
        edit.commit();
    }

    public static void setStringPref(Context context, String fileName, String key, String value) {
        if (context == null) {
            return;
        }
        if (fileName == null) {
            fileName = getPrefsFileName(context);
        }
        SharedPreferences.Editor edit = context.getSharedPreferences(fileName, 0).edit();
        edit.putString(key, value);
        edit.commit();
    }

    public static String getMultiSdkPrefsName(Context context) {
        if (context == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        sb.append(context.getPackageName());
        sb.append("MultiSDKPrefsFileName");
        return sb.toString();
    }

    public static int getInitializingSdk(Context context) {
        String stringPref = getStringPref(context, getMultiSdkPrefsName(context), "InitializingSDKPref");
        if (stringPref == null) {
            return -1;
        }
        // A stored value that is not numeric makes parseInt throw.
        return Integer.parseInt(stringPref);
    }

    /**
     * A null or empty string gives an empty list. For example, "a,,b" gives "a", "", "b", and
     * trailing empty parts are dropped.
     */
    public static ArrayList<String> splitIdList(String str) {
        ArrayList<String> arrayList = new ArrayList<>();
        if (str == null) {
            return arrayList;
        }
        String[] split = str.split(",");
        if (split.length == 1 && split[0].equals("")) {
            return arrayList;
        }
        for (String value : split) {
            arrayList.add(value);
        }
        return arrayList;
    }

    public static void setPref(Context context, String key, String value) {
        setStringPref(context, null, key, value);
    }

    public static void saveInitializationIdList(Context context, ArrayList<String> arrayList) {
        String joinWithComma = joinWithComma(arrayList);
        String multiSdkPrefsName = getMultiSdkPrefsName(context);
        setStringPref(context, multiSdkPrefsName, "InitializationSDKIdList", joinWithComma);
    }

    public static void updateSortedPriorityIdList(Context context) {
        ArrayList<String> initializationIdList = getInitializationIdList(context);
        ArrayList<String> priorityIdList = splitIdList(getStringPref(context, getMultiSdkPrefsName(context), "PrioritySDKIdList"));
        // Keeps the priority order and drops any ID that is not in the initialization list.
        priorityIdList.retainAll(initializationIdList);
        String joinWithComma = joinWithComma(new ArrayList<>(priorityIdList));
        String multiSdkPrefsName = getMultiSdkPrefsName(context);
        setStringPref(context, multiSdkPrefsName, "SortedPriorityIdList", joinWithComma);
    }

    public static ArrayList<String> getInitializationIdList(Context context) {
        return splitIdList(getStringPref(context, getMultiSdkPrefsName(context), "InitializationSDKIdList"));
    }

    /**
     * Copies loc_8 into the multi-SDK file once, only if location permission is granted and no
     * copy exists yet.
     */
    public static void migrateLocationConfig(Context context) {
        // The existence check uses SdkState.appContext, while the write below uses the context
        // passed in.
        if (UtilityFunctions.hasCoarseOrFineLocation(context) && getStringPref(context, getMultiSdkPrefsName(SdkState.appContext), "loc_8") == null) {
            String stringPreference = PreferenceStore.getPreferenceString(context, "loc_8", null);
            if (stringPreference == null) {
                // This falls back to a second legacy file when the preference store has no value.
                stringPreference = getStringPref(context, Strings.decode("Y29tLlR1dGVsYS5OQVQuU0RL"), "loc_8");
            }
            if (stringPreference != null) {
                setStringPref(context, getMultiSdkPrefsName(context), "loc_8", stringPreference);
                // The key is removed only from TUConfigurationV2, even when the value came from
                // the fallback file.
                SharedPreferences sharedPreferences = context.getSharedPreferences("TUConfigurationV2", 0);
                if (sharedPreferences.contains("loc_8")) {
                    SharedPreferences.Editor edit = sharedPreferences.edit();
                    edit.remove("loc_8");
                    edit.commit();
                }
            }
        }
    }

    public static void saveLastFailTime(Context context, String failTime) {
        String multiSdkPrefsName = getMultiSdkPrefsName(context);
        setStringPref(context, multiSdkPrefsName, "com.default.Last_SDK_Fail_Time", failTime);
    }

    public static void saveLastRunningSdkName(Context context, String sdkName) {
        String multiSdkPrefsName = getMultiSdkPrefsName(context);
        setStringPref(context, multiSdkPrefsName, "LastRunningSDKNamePref", sdkName);
    }

    public static int getLastRunningSdkId(Context context) {
        String stringPref = getStringPref(context, getMultiSdkPrefsName(context), "LastRunningSDKIdPref");
        if (stringPref == null) {
            return -1;
        }
        return Integer.parseInt(stringPref);
    }

    public static ArrayList<String> getSortedPriorityIdList(Context context) {
        return splitIdList(getStringPref(context, getMultiSdkPrefsName(context), "SortedPriorityIdList"));
    }
}
