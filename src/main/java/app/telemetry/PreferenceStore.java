/*
 * Typed read and write helpers over the app's single SharedPreferences file "TUConfigurationV2",
 * opened in mode 0 (private). Each helper first treats a null context as nothing stored: getters
 * return their default, false or zero, and setters return false. Getters catch any exception, such
 * as a value stored under the key with another type, set Logger.errorReported, log the key, and
 * return the default so callers never see the failure. Setters write with commit, which blocks
 * until the write is done, and report failures the same way. Lists are stored as JSON array text.
 */
package app.telemetry;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyleren.sdk.framework.SdkState;

import java.util.ArrayList;

import org.json.JSONArray;

public final class PreferenceStore  {

    public static int getErrorCountInPeriod(Context context) {
        // Falls back to 3 when the key is absent or unreadable.
        return getIntPreference(context, "tut_Error_Count_In_Period", 3);
    }

    public static int getIntPreference(final Context context, final String key, final int defaultValue) {
        if (context == null) {
            return defaultValue;
        }
        try {
            // getInt throws ClassCastException when the key holds a value of another type; that
            // case lands in the catch and yields the default.
            return context.getSharedPreferences("TUConfigurationV2", 0).getInt(key, defaultValue);
        }
        catch (Exception ex) {
            String message = StringUtil.concat("Error getting the ", key, " preference");
            Logger.errorReported = true;
            Logger.logException("TNAT_INTERNAL_Pref", message, ex);
            return defaultValue;
        }
    }

    /**
     * Same pattern as getIntPreference, for long values.
     */
    public static long getLongPreference(final Context context, final String key, final long defaultValue) {
        if (context == null) {
            return defaultValue;
        }
        try {
            return context.getSharedPreferences("TUConfigurationV2", 0).getLong(key, defaultValue);
        }
        catch (Exception ex) {
            String message = StringUtil.concat("Error getting the ", key, " preference");
            Logger.errorReported = true;
            Logger.logException("TNAT_INTERNAL_Pref", message, ex);
            return defaultValue;
        }
    }

    public static String getPreferenceString(Context context, String propertyName, String defaultValue) {
        if (context == null) {
            return defaultValue;
        }
        try {
            return context.getSharedPreferences("TUConfigurationV2", 0).getString(propertyName, defaultValue);
        } catch (Exception e) {
            // Unlike its siblings, this message also names the default that will be returned.
            String message = "Error getting the " + propertyName + " preference. " + defaultValue + " will be used as the supplied default instead.";
            Logger.errorReported = true;
            Logger.logException("TNAT_INTERNAL_Pref", message, e);
            return defaultValue;
        }
    }

    /**
     * Location filters are stored as JSON array text; the text is parsed here and handed to
     * UtilityFunctions.parseLocationFilters.
     */
    public static ArrayList<Double[]> getArrayListPreference(Context context, String propertyName, ArrayList<Double[]> defaultValue) {
        if (context == null) {
            return defaultValue;
        }
        try {
            String json = context.getSharedPreferences("TUConfigurationV2", 0).getString(propertyName, null);
            // An absent key and a stored empty array "[]" both return the default, so a saved
            // empty filter reads back as whatever the caller passes in.
            if (json == null) {
                return defaultValue;
            }
            // Malformed text makes the JSONArray constructor throw JSONException, which is logged
            // and turned into the default.
            JSONArray array = new JSONArray(json);
            if (array.length() == 0) {
                return defaultValue;
            }
            return UtilityFunctions.parseLocationFilters(array);
        } catch (Exception e) {
            String message = StringUtil.concat("Error getting the ", propertyName, " preference");
            Logger.errorReported = true;
            Logger.logException("TNAT_INTERNAL_Pref", message, e);
            return defaultValue;
        }
    }

    /**
     * Absent, unreadable and null-context reads all give false; getBooleanPreferenceWithDefault
     * takes a caller-chosen fallback instead.
     */
    public static boolean getBooleanPreference(final Context context, final String key) {
        if (context == null) {
            return false;
        }
        try {
            return context.getSharedPreferences("TUConfigurationV2", 0).getBoolean(key, false);
        }
        catch (Exception ex) {
            String message = StringUtil.concat("Error getting the ", key, " preference");
            Logger.errorReported = true;
            Logger.logException("TNAT_INTERNAL_Pref", message, ex);
            return false;
        }
    }

    public static boolean getBooleanPreferenceWithDefault(final Context context, final String propertyName, final boolean defaultValue) {
        if (context == null) {
            return defaultValue;
        }
        try {
            return context.getSharedPreferences("TUConfigurationV2", 0).getBoolean(propertyName, defaultValue);
        }
        catch (Exception ex) {
            String message = StringUtil.concat("Error getting the ", propertyName, " preference");
            Logger.errorReported = true;
            Logger.logException("TNAT_INTERNAL_Pref", message, ex);
            return defaultValue;
        }
    }

    /**
     * Writes the list as JSON text under the literal key
     * "TNAT_SDK_AutomationConfiguration.getLocationFilter()", the same string that the catch's
     * message names.
     */
    public static boolean setLocationFilter(Context context, ArrayList locationFilter) {
        if (context == null) {
            return false;
        }
        try {

            JSONArray value = new JSONArray();
            // An empty list is saved as "[]"; a null list throws at size() and is reported through
            // the catch as a failed write.
            if (locationFilter.size() != 0) {
                value = new JSONArray(locationFilter);
                // When the first element's string form contains "Double", the list is taken as
                // Double[] rows and rebuilt so that each row becomes a nested four-number array;
                // for example, one row {1.0, 2.0, 3.0, 4.0} is saved as [[1.0,2.0,3.0,4.0]].
                if (String.valueOf(value.get(0)).contains("Double")) {
                    value = new JSONArray();
                    ArrayList<Double[]> tempList = (ArrayList<Double[]>) locationFilter;
                    for (Double[] array : tempList) {
                        JSONArray temp = new JSONArray();
                        // A row shorter than four entries throws ArrayIndexOutOfBoundsException,
                        // which the catch turns into a false return; entries after the fourth are
                        // dropped.
                        temp.put(array[0]);
                        temp.put(array[1]);
                        temp.put(array[2]);
                        temp.put(array[3]);
                        value.put(temp);
                    }
                }

            }

            String valueString = value.toString();
            SharedPreferences.Editor editor = context.getSharedPreferences("TUConfigurationV2", 0).edit();
            editor.putString("TNAT_SDK_AutomationConfiguration.getLocationFilter()", valueString);
            editor.commit();
            return true;
        } catch (Exception e) {
            String message = "Error setting the " + "TNAT_SDK_AutomationConfiguration.getLocationFilter()" + " Preference with: " + locationFilter;
            Logger.errorReported = true;
            Logger.logException("TNAT_INTERNAL_Pref", message, e);
            return false;
        }
    }

    public static boolean setArchivingInProgress(final Context context, final boolean b) {
        // The in-memory SdkState.running flag is set before the write, so it changes even when the
        // context is null or the stored write fails.
        SdkState.running = b;
       return setBooleanPreference(context, "ARCHIVING_IN_PROGRESS", b);
    }

    /**
     * Int read with a zero default; failures are logged through Logger.log at LogLevel.ERROR.low
     * rather than logException.
     */
    public static int getIntOrZero(Context context, String propertyName) {
        if (context == null) {
            return 0;
        }
        try {
            return context.getSharedPreferences("TUConfigurationV2", 0).getInt(propertyName, 0);
        } catch (Exception e) {
            String message = StringUtil.concat("Error getting the ", propertyName, " preference");
            Logger.errorReported = true;
            Logger.log(LogLevel.ERROR.low, "TNAT_INTERNAL_Pref", message, e);
            return 0;
        }

    }

    public static String getSdkState(final Context context) {
        // Returns "NOT_STARTED" until a state string has been stored.
        return getPreferenceString(context, "tut_sdk_state", "NOT_STARTED");
    }

    public static ArrayList<String> getStringList(Context context, String propertyName, ArrayList<String> defaultValue) {
        if (context == null) {
            return defaultValue;
        }
        try {

            // The default is serialized first so that an absent key parses into the same strings
            // as the default; an unreadable value falls to the catch and returns the default
            // object itself.
            String defaultValueJSON = (new JSONArray(defaultValue)).toString();
            String value = context.getSharedPreferences("TUConfigurationV2", 0).getString(propertyName, defaultValueJSON);
            return UtilityFunctions.jsonArrayToStrings(new JSONArray(value));

        } catch (Exception e) {
            String message = StringUtil.concat("Error getting the ", propertyName, " preference");
            Logger.errorReported = true;
            Logger.logException("TNAT_INTERNAL_Pref", message, e);
            return defaultValue;
        }
    }

    /**
     * Logs failures through Logger.log at ERROR.low, as setLongPreference and setBooleanPreference
     * do; setStringPreference and setStringList use logException instead.
     */
    public static boolean setIntPreference(Context context, String propertyName, int value) {
        if (context == null) {
            return false;
        }
        try {

            SharedPreferences.Editor editor = context.getSharedPreferences("TUConfigurationV2", 0).edit();
            editor.putInt(propertyName, value);
            editor.commit();
            return true;
        } catch (Exception e) {
            String message = "Error setting the " + propertyName + " Preference with: " + value;
            Logger.errorReported = true;
            Logger.log(LogLevel.ERROR.low, "TNAT_INTERNAL_Pref", message, e);
            return false;
        }
    }

    public static boolean setLongPreference(final Context context, final String key, final long value) {
        if (context == null) {
            return false;
        }
        try {
            final SharedPreferences.Editor edit = context.getSharedPreferences("TUConfigurationV2", 0).edit();
            edit.putLong(key, value);
            edit.commit();
            return true;
        }
        catch (Exception ex) {
            String message = "Error setting the " + key + " Preference with: " + value;
            Logger.errorReported = true;
            Logger.log(LogLevel.ERROR.low, "TNAT_INTERNAL_Pref", message, ex);
            return false;
        }
    }

    public static boolean setStringPreference(final Context context, final String key, final String value) {
        if (context == null) {
            return false;
        }
        try {
            final SharedPreferences.Editor edit = context.getSharedPreferences("TUConfigurationV2", 0).edit();
            // Per Editor.putString, a null value removes the key, so later reads return their
            // defaults.
            edit.putString(key, value);
            edit.commit();
            return true;
        }
        catch (Exception ex) {
            String message = "Error setting the " + key + " Preference with: " + value;
            Logger.errorReported = true;
            Logger.logException("TNAT_INTERNAL_Pref", message, ex);
            return false;
        }
    }

    public static boolean setBooleanPreference(final Context context, final String key, final boolean value) {
        if (context == null) {
            return false;
        }
        try {
            final SharedPreferences.Editor edit = context.getSharedPreferences("TUConfigurationV2", 0).edit();
            edit.putBoolean(key, value);
            edit.commit();
            return true;
        }
        catch (Exception ex) {
            String message = "Error setting the " + key + " Preference with: " + value;
            Logger.errorReported = true;
            Logger.log(LogLevel.ERROR.low, "TNAT_INTERNAL_Pref", message, ex);
            return false;
        }
    }

    /**
     * Long counterpart of getIntOrZero: zero default and ERROR.low logging.
     */
    public static long getLongOrZero(Context context, String propertyName) {
        if (context == null) {
            return 0L;
        }
        try {
            return context.getSharedPreferences("TUConfigurationV2", 0).getLong(propertyName, 0L);
        } catch (Exception e) {
            String message = StringUtil.concat("Error getting the ", propertyName, " preference");
            Logger.errorReported = true;
            Logger.log(LogLevel.ERROR.low, "TNAT_INTERNAL_Pref", message, e);
            return 0L;
        }
    }

    public static boolean setStringList(Context context, String propertyName, ArrayList<String> value) {
        if (context == null) {
            return false;
        }
        // The list is converted before the try, so the catch guards only the write.
        JSONArray valueJSONArray = new JSONArray(value);
        String valueToSave = valueJSONArray.toString();

        try {
            SharedPreferences.Editor editor = context.getSharedPreferences("TUConfigurationV2", 0).edit();
            editor.putString(propertyName, valueToSave);
            editor.commit();
            return true;
        } catch (Exception e) {
            String message = "Error setting the " + propertyName + " Preference with: " + value;
            Logger.errorReported = true;
            Logger.logException("TNAT_INTERNAL_Pref", message, e);
            return false;
        }

    }



}
