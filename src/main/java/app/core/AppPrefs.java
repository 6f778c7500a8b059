/*
 * Reads user settings from the default shared preferences and turns stored strings into enum
 * values, using a fixed default when a key is missing or holds an unmatched string. Each getter
 * fetches the preferences again, so it sees any write made since. Two values are also written
 * here: the interstitial timestamp, with apply, and the installed version code, with commit.
 * hasVersionChanged compares the stored code with the installed one, so calling saveVersionNumber
 * after it makes later checks return false until the installed code rises again.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;

public class AppPrefs 
{
	// User has been disabled?
    public static boolean isUserDisabled(Context context)
    {
        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key counts as not disabled.
        return shared.getBoolean("disabled_user", false);
    }

	public enum DistanceUnit { DISTANCE_MILES, DISTANCE_KM }
	public enum RouteType { ROUTE_LEAST_CHANGES, ROUTE_SHORTEST_TIME, ROUTE_MINIMAL_WALKING }
        
        public static DistanceUnit getDistanceUnit(Context context)
        {
            SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(context);
            String unit = shared.getString("distance_measurement", "mi");
            
            // Only the exact string "mi" gives miles, and a missing key defaults to "mi". Any
            // other stored string gives kilometres.
            if(unit.equals("mi"))
                return DistanceUnit.DISTANCE_MILES;
            else
                return DistanceUnit.DISTANCE_KM;
        }

        public static boolean includeBuses(Context context)
        {
            SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(context);
            // Defaults to true, so buses are included until the setting is stored as false.
            return shared.getBoolean("include_buses", true);
        }

	public static boolean keyboardOnStartup(Context context)
	{
		SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(context);
		return shared.getBoolean("keyboard_on_startup", true);
	}

	public enum OpenAppScreen { OPEN_APP_MAP, OPEN_APP_FAVORITES, OPEN_APP_JOURNEY, OPEN_APP_STATUS }

	public static long lastInterstitialShown(Context context)
	{
		SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns 0 when setLastInterstitialShown has never stored a value.
		return shared.getLong("last_interstitial_shown", 0);
	}

        public static OpenAppScreen getOpenAppScreen(Context context)
        {
            SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(context);
            String screen = shared.getString("open_app_screen", "map");
            
            // Matching is exact and case-sensitive. A missing key or any unmatched string, such as
            // "Favorites", opens the map.
            if(screen.equals("favorites"))
                return OpenAppScreen.OPEN_APP_FAVORITES;
            else if(screen.equals("journey"))
                return OpenAppScreen.OPEN_APP_JOURNEY;
            else if(screen.equals("status"))
                return OpenAppScreen.OPEN_APP_STATUS;
            else
                return OpenAppScreen.OPEN_APP_MAP;
        }
        
        public static RouteType getRouteType(Context context)
        {
            SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(context);
            String route = shared.getString("route_type", "shortest_time");
            
            // A missing key and any string other than the two matched here both give
            // ROUTE_SHORTEST_TIME.
            if(route.equals("least_changes"))
                return RouteType.ROUTE_LEAST_CHANGES;
            else if(route.equals("minimal_walking"))
                return RouteType.ROUTE_MINIMAL_WALKING;
            else
                return RouteType.ROUTE_SHORTEST_TIME;
        }
        
        public static enum TrainNumbersMode {TRAIN_NUMBERS_NONE, TRAIN_NUMBERS_INTERNAL, TRAIN_NUMBERS_VEHICLEID};
        public static TrainNumbersMode getTrainNumbersMode(Context context)
        {
            SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(context);
            String trainNumbers = shared.getString("train_numbers_choice", "none");
           
            // Matching is case-sensitive, so "vehicleid" does not match "vehicleID" and gives
            // TRAIN_NUMBERS_NONE, as a missing key does.
            if(trainNumbers.equals("internal"))
                return TrainNumbersMode.TRAIN_NUMBERS_INTERNAL;
            else if(trainNumbers.equals("vehicleID"))
                return TrainNumbersMode.TRAIN_NUMBERS_VEHICLEID;
            else
                return TrainNumbersMode.TRAIN_NUMBERS_NONE;
        }
        
        public static int getVersionNumber(Context context)
        {
            SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(context);
            // Stays 0 until saveVersionNumber has run once.
            return shared.getInt("version_number", 0);
        }
        
        public static boolean hasVersionChanged(Context context)
        {
            int oldVersion = getVersionNumber(context);
            // Stays 0 if the package lookup throws, which makes the check below false for any
            // stored value of 0 or more.
            int newVersion = 0;
            
            try {
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                newVersion = pInfo.versionCode;
            }
            catch(Exception ex) {}
            
            // Only an increase counts. With stored 0 and installed 41 this returns true; going
            // from stored 41 to installed 40 returns false.
            if(newVersion > oldVersion)
                return true;
            return false;
        }
        
        public static void setLastInterstitialShown(Context context, long value)
        {
            SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = shared.edit();
            editor.putLong("last_interstitial_shown", value);
            // apply updates the in-memory value at once and writes to disk in the background.
            editor.apply();
        }

         public static void saveVersionNumber(Context context)
        {
            SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = shared.edit();
            
            // If the lookup throws, 0 is stored, which resets the saved version.
            int versionNumber = 0;
            
            try {
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                versionNumber = pInfo.versionCode;
            }
            catch(Exception ex) {}
            
            editor.putInt("version_number", versionNumber);
            // commit writes synchronously on the calling thread, and its success result is
            // ignored.
            editor.commit();
        }
}
