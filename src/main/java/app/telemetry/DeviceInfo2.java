package app.telemetry;

import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;

import com.cyleren.sdk.framework.SdkState;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * General Device information methods.
 */
public final class DeviceInfo2 {

    /**
     * Preference key of the device ID creation date.
     */
    private static final String KEY_CREATION_DATE = "DeviceCreationDate";
    /**
     * Cached root-state, -16384 while not yet determined.
     */
    public static int rootState = -16384;


    /**
     * Returns the standby bucket value.
     *
     * @return the standby bucket value.
     */
    public static int getStandbyBucketValue() {
        // -32768 and -16384 are the same error and not-performed sentinels that
        // getAppStandbyBucket returns. Any value outside the listed buckets maps to UNKNOWN.
        int app_standby_bucket = SdkState.lastStandbyBucket;
        switch (app_standby_bucket) {
            case -32768:
                return StandbyBucket.ERROR.getValue();
            case -16384:
                return StandbyBucket.NOT_PERFORMED.getValue();
            case 5:
                return StandbyBucket.EXEMPTED.getValue();
            case 10:
                return StandbyBucket.ACTIVE.getValue();
            case 20:
                return StandbyBucket.WORKING_SET.getValue();
            case 30:
                return StandbyBucket.FREQUENT.getValue();
            case 40:
                return StandbyBucket.RARE.getValue();
            case 45:
                return StandbyBucket.RESTRICTED.getValue();
            case 50:
                return StandbyBucket.NEVER.getValue();
            default:
                return StandbyBucket.UNKNOWN.getValue();
        }
    }


    /**
     * Returns the app's standby bucket, or {@code -32768} in the case of
     * error, {@code -16384} in the case of older API or a missing context.
     *
     * @param context Used to get Usage Stats Manager
     * @return int standby bucket or one of the values above
     */
    public static int getAppStandbyBucket(final Context context) {
        int standbyBucketInt;
        try {
            // UsageStatsManager.getAppStandbyBucket exists only from API 28 (P). Below that, or
            // without a context, the not-performed sentinel is returned.
            if (context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                standbyBucketInt = -16384;
            } else {
                UsageStatsManager usageStatsManager =
                        (UsageStatsManager) context.getSystemService(
                                Context.USAGE_STATS_SERVICE);
                if (usageStatsManager == null) {
                    standbyBucketInt = -32768;
                } else {
                    standbyBucketInt = usageStatsManager.getAppStandbyBucket();
                }
            }
        } catch (Exception e) {
            Logger.log(DeviceInfo2.class.getSimpleName(),
                    "Error retrieving App standby bucket");
            standbyBucketInt = -32768;
        }
        return standbyBucketInt;
    }

    /**
     * Returns the specified build field.
     * If an error occurs or the name is not known return {@code "-32768"}.
     *
     * @param name the build field name to retrieve
     * @return the build field or {@code "-32768"}.
     */
    public static String getBuildDetail(final String name) {
        try {
            // Switching on a null name throws NullPointerException, which the catch turns into
            // "-32768". The key HARDWARE_ID returns Build.ID.
            switch (name) {
                case "BOARD":
                    return Build.BOARD;
                case "BRAND":
                    return Build.BRAND;
                case "HARDWARE_ID":
                    return Build.ID;
                case "HOST":
                    return Build.HOST;
                default:
                    return "-32768";
            }
        } catch (Exception e) {
            ErrorLogger.logError(e,
                    new StringBuilder().append("Error getting device detail ").append(name).append(" "),
                    LogLevel.WARNING.low, "TUDeviceInfo", e);
            return "-32768";
        }
    }

    /**
     * The hardware serial number, or "-32768" when the platform refuses it (apps without the
     * privileged phone-state permission on API 29 and above).
     */
    @android.annotation.SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getSerial() {
        try {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? Build.getSerial() : Build.SERIAL;
        } catch (Exception e) {
            return "-32768";
        }
    }

    /**
     * The device IMEI, or "-32768" when there is no telephony service or the platform refuses it.
     */
    @android.annotation.SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei() {
        try {
            String imei = AppServices.getInstance().getTelephonyManager().getImei();
            return imei == null ? "-32768" : imei;
        } catch (Exception e) {
            return "-32768";
        }
    }

    public static int getCoreCount(final Context context) {
        return Runtime.getRuntime().availableProcessors();
    }

    /**
     * A new random key for this installation; the caller stores it so it is made only once.
     */
    public static String createDeviceKey() {
        return java.util.UUID.randomUUID().toString();
    }

    /**
     * The data roaming setting: 1 on, 0 off, -32768 when it cannot be read.
     */
    public static int getDataRoamingState() {
        try {
            return android.provider.Settings.Global.getInt(SdkState.appContext.getContentResolver(),
                    android.provider.Settings.Global.DATA_ROAMING, -32768);
        } catch (Exception e) {
            return -32768;
        }
    }

    /**
     * Returns the stored device ID, generating a new one when it is missing or expired.
     *
     * @param context The {@link Context} from which to obtain the device ID
     * @return A String representing the device ID: {@code "ANDROID_EMULATOR"} on emulators,
     *         {@code "_NOT_APPLICABLE_"} when device identifiers are not collected, otherwise
     *         the stored ID or a new 16 digit hexa-decimal device ID.
     */
    public static String getDeviceId(final Context context) {
        // The emulator check comes before the collection check, so emulators always report
        // "ANDROID_EMULATOR". The store is written only when its value differs, not on every call.
        final String model = Build.MODEL.toUpperCase();
        if ((model.contains("ANDROID SDK BUILT") ||
                model.contains("SDK_GPHONE") ||
                model.contains("ANDYWIN") ||
                model.contains("EMULATOR") ||
                Build.MANUFACTURER.equals("Genymotion"))) {
            if (!"ANDROID_EMULATOR".equals(DeviceIdStore.getStoredId(context))) {
                DeviceIdStore.storeId(context, "ANDROID_EMULATOR");
            }
            return "ANDROID_EMULATOR";
        }

        // The creation date is reset to 0 here so that, once collection is enabled again, the next
        // call generates a fresh ID instead of reusing the placeholder.
        if (!UtilityFunctions.toBoolean(SdkState.getCollector().deviceIdentifier, false)) {
            if (!"_NOT_APPLICABLE_".equals(
                    DeviceIdStore.getStoredId(context))) {
                try {
                    SdkPreferences.setStringPref(context,
                            null, KEY_CREATION_DATE, String.valueOf(0L));
                } catch (Exception e) {
                    /* swallow error */
                }
                DeviceIdStore.storeId(context, "_NOT_APPLICABLE_");
            }
            return "_NOT_APPLICABLE_";
        }

        // A missing or unparsable creation date counts as 0, meaning no date is stored.
        long creationDateTimeStamp;
        try {
            String prefsValue = SdkPreferences.getStringPref(context, null, KEY_CREATION_DATE);
            if (prefsValue  != null) {
                creationDateTimeStamp = Long.parseLong(prefsValue);
            } else {
                creationDateTimeStamp = 0;
            }
        } catch (Exception e) {
            creationDateTimeStamp = 0;
        }
        // The stored lifetime is in minutes; for example, 1,440 minutes gives 86,400,000 ms, which
        // is one day.
        final long expirationTime = DeviceIdStore.getStoredMinutes(context) * 60000L;

        /* an expiration time of 0 means that the ID never expires */
        if (expirationTime == 0L) {
            // An ID that never expires is reused unless it is absent or is the placeholder left
            // behind while collection was off.
            final String id = DeviceIdStore.getStoredId(context);
            if (id != null && !"_NOT_APPLICABLE_".equals(id)) {
                return id;
            } else {
                return generateDeviceId(context);
            }
        }

        /* no creation date is stored, therefore we will need a new ID */
        if (creationDateTimeStamp == 0L) {
            return generateDeviceId(context);
        }

        // For lifetimes of a day or more, expiry is judged by whole UTC calendar days, not only by
        // elapsed milliseconds.
        if (expirationTime >= 86400000L) { // at least one day
            final long maxLifeTimeMinutes = DeviceIdStore.getStoredMinutes(context);
            final long currentTimestamp = System.currentTimeMillis();
            if (creationDateTimeStamp <= currentTimestamp) {
                final Date currentDate = new Date(currentTimestamp);
                final Date creationDate = new Date(creationDateTimeStamp);
                long maxLifetimeDays;
                final long MINUTES_PER_DAY = 24 * 60; //minutes
                // Example: 2,000 minutes is 1 day plus 560 minutes, and 560 < 720, so it rounds to
                // 1 day. 2,200 minutes leaves 760 ≥ 720, so it rounds to 2 days.
                if (maxLifeTimeMinutes % MINUTES_PER_DAY != 0) {
                    /* round the lifetime to whole days, depending on the remaining hours */
                    if (maxLifeTimeMinutes % MINUTES_PER_DAY < MINUTES_PER_DAY / 2) {
                        maxLifetimeDays = maxLifeTimeMinutes / MINUTES_PER_DAY;
                    } else {
                        maxLifetimeDays = maxLifeTimeMinutes / MINUTES_PER_DAY + 1;
                    }
                } else {
                    maxLifetimeDays = maxLifeTimeMinutes / MINUTES_PER_DAY;
                }
                // From here on the value is in milliseconds despite its name; 2 days becomes
                // 172,800,000.
                maxLifetimeDays *= MINUTES_PER_DAY * 60 * 1000L;

                long creationDayUnixTS = 0;
                long currentDayUnixTS = 0;

                final DateFormat creationDateFormatUtc = new SimpleDateFormat("yyyyMMdd",
                        Locale.getDefault());
                creationDateFormatUtc.setTimeZone(TimeZone.getTimeZone("UTC"));
                final DateFormat currentDateFormatUtc = new SimpleDateFormat("yyyyMMdd",
                        Locale.getDefault());
                currentDateFormatUtc.setTimeZone(TimeZone.getTimeZone("UTC"));

                creationDate.getTime();
                currentDate.getTime();
                boolean parsed;
                try {
                    // Reformatting to a UTC day string and re-parsing it to a timestamp
                    // allows comparing day numbers independent of the local timezone.
                    Date d = currentDateFormatUtc.parse(creationDateFormatUtc.format(creationDate));
                    creationDayUnixTS = d.getTime();
                    d = currentDateFormatUtc.parse(creationDateFormatUtc.format(currentDate));
                    currentDayUnixTS = d.getTime();
                    parsed = true;
                } catch (Exception e) {
                    ErrorLogger.logError(e, StringBuilders.of("Parsing UTC date string failed. "),
                            LogLevel.WARNING.high, "TUUtilityFunctions", e);
                    parsed = false;
                }

                if (parsed) {
                    // A current day earlier than the creation day is only logged. The millisecond
                    // checks below still decide.
                    if (currentDayUnixTS < creationDayUnixTS) {
                        Diagnostics.logMessage(LogLevel.WARNING.high,
                                "TUUtilityFunctions", "creationTS:" + creationDateTimeStamp + "/"
                                        + creationDayUnixTS + " currentTS:" + currentTimestamp
                                        + "/" + currentDayUnixTS + " diff[minutes]: "
                                        + (currentDayUnixTS - creationDayUnixTS) / (60 * 1000),
                                null);
                    } else {
                        // Example: an ID created at 23:50 UTC with a 1-day lifetime. At 00:10 UTC
                        // the next day, the day difference is already 86,400,000 ms, so a new ID
                        // is generated after 20 minutes.
                        if (maxLifetimeDays <= currentDayUnixTS - creationDayUnixTS) {
                            return generateDeviceId(context);
                        }
                    }
                }
            }
        }

        /* need to generate a new ID */
        if (creationDateTimeStamp + expirationTime < System.currentTimeMillis()) {
            // This check still runs after the day-based one, so the ID expires on whichever limit
            // is reached first.
            return generateDeviceId(context);
        }
        /* the creation date lies in the future */
        if (creationDateTimeStamp > System.currentTimeMillis()) {
            // A creation date later than now forces a new ID, which also stores a fresh creation
            // date.
            return generateDeviceId(context);
        }

        final String id = DeviceIdStore.getStoredId(context);
        // A missing stored ID is regenerated, which also resets the creation date.
        return id != null ? id : generateDeviceId(context);
    }

    /**
     * Reads Build.DISPLAY without using it.
     */
    public static void readDisplay() {
        // The value is discarded; the method only reads the field and returns nothing. The same
        // holds for the two methods below.
        final String ignored = Build.DISPLAY;
    }


    /**
     * Reads Build.MANUFACTURER without using it.
     */
    public static void readManufacturer() {
        final String ignored = Build.MANUFACTURER;
    }


    /**
     * Reads Build.MODEL without using it.
     */
    public static void readModel() {
        final String ignored = Build.MODEL;
    }

    /**
     * Gets the operating system version, prepending it with "Android_".
     *
     * @return the Android version.
     */
    public static String getOsVersion() {
        return Joiner.concat("Android_", Build.VERSION.RELEASE);
    }

    /**
     * Returns uptime from system start in millis.
     *
     * @return uptime from system start in millis.
     */
    public static long getUptimeMillis() {
        // elapsedRealtime keeps counting during deep sleep, unlike SystemClock.uptimeMillis.
        return SystemClock.elapsedRealtime();
    }

    /**
     * Returns the user agent.
     *
     * @return the user agent as a string.
     */
    public static String getUserAgent() {
        // This is null when the system property is not set.
        return System.getProperty("http.agent");
    }

    /**
     * Returns whether the provided string contains only ASCII letters, ignoring case.
     *
     * @param testStr Any string
     * @return Whether the upper-cased string contains only ASCII letters A-Z
     */
    public static boolean isAlphaString(final String testStr) {
        // A null testStr throws NullPointerException. toUpperCase uses the default locale.
        // getBytes is called again on every pass of the loop.
        final String uppercase = testStr.toUpperCase();
        for (int i = 0, byteCount = uppercase.getBytes().length; i < byteCount; i++) {
            int letter = uppercase.getBytes()[i];
            // 65 to 90 are ASCII 'A' to 'Z'. The bytes of any non-ASCII character fall outside
            // this range, so such a string fails, and an empty string passes.
            if (letter < 65 || letter > 90) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the ISO2 language code.
     * If the probe is unable to return a valid ISO code
     * it will return {@code "-32768"}.
     *
     * @return the ISO2 language code
     * @see #isAlphaString(String)
     */
    public static String getLanguageCode() {
        String languageCodeStr;

        Locale locale = Locale.getDefault();
        languageCodeStr = locale.getLanguage();

        // Java's Locale can report Hebrew, Indonesian and Yiddish by their legacy codes iw, in and
        // ji. These are rewritten to the current ISO 639 codes he, id and yi.
        if (languageCodeStr.equalsIgnoreCase("IW")) {
            languageCodeStr = "he";
        } else if (languageCodeStr.equalsIgnoreCase("IN")) {
            languageCodeStr = "id";
        } else if (languageCodeStr.equalsIgnoreCase("JI")) {
            languageCodeStr = "yi";
        }

        /*
         * Extract the ISO2 language character / byte array.
         */
        byte[] creatorBytes;
        creatorBytes = languageCodeStr.getBytes();

        /*
         * Validate creatorBytes. First check the length is 2 and then
         * validate each character byte.
         */
        if (creatorBytes.length == 2) {
            if (isAlphaString(languageCodeStr)) {
                return languageCodeStr;
            }
        }

        /*
         * languageCodeStr is either not a valid length
         * or is not alpha. Return default.
         */
        return "-32768";
    }

    /**
     * Get the current ISO-3166-1 alpha-2 country code. If the country code
     * is an invalid length or not alphabetic, {@code "-32768"} will be returned.
     *
     * @return the country code
     */
    public static String getCountryCode() {
        final String countryISOCodeStr =
                Locale.getDefault().getCountry();
        // An empty country, as with a language-only locale, fails the length check and yields
        // "-32768".
        if (countryISOCodeStr.getBytes().length != 2 || !isAlphaString(countryISOCodeStr)) {
            return "-32768";
        }
        return countryISOCodeStr;
    }

    /**
     * Returns whether the device is rooted. The result is cached.
     *
     * @param context Used to check for installed superuser apps
     * @return Rooted state as an int: 0 for exactly one indicator, 2 for more than one
     *         and 1 for none.
     */
    public static int isRooted(Context context) {
        // After the first call the stored result is returned as is, including the value stored by
        // the exception path.
        if (rootState != -16384) {
            return rootState;
        }

        try {
            int magnitude = 0;

            // check Build.TAGS
            if (!Build.TAGS.toLowerCase().equals("release-keys")) {
                magnitude++;
            }

            // check common SuSu binary location
            if (hasSuSuBinary()) {
                magnitude++;
            }

            // check for superuser apps
            if (magnitude > 1 || hasSuperUserApps(context)) {
                magnitude++;
            }

            // Mapping: a count of 1 gives 0, a count of 2 or 3 gives 2, and a count of 0 gives 1.
            // An exception stores 0, the same value as one indicator.
            if (magnitude == 1) {
                rootState = 0;
            } else if (magnitude > 1) {
                rootState = 2;
            } else {
                rootState = 1;
            }
        } catch (Exception e) {
            Diagnostics.logMessage(LogLevel.ERROR.low, "TUDeviceInfo",
                    "Rooted Device check threw exception", e);
            rootState = 0;
        }
        return rootState;
    }

    /**
     * Check if the provided list of packages are installed. If any are then return true.
     *
     * @param context Used to access package manager
     * @return True if any of the provided packages are installed, False otherwise.
     */
    public static boolean hasSuperUserApps(final Context context) {
        final List<String> packages = new ArrayList<>(Arrays.asList(
                "eu.chainfire.supersu",
                "com.noshufou.android.su",
                "com.jmz.soft.twrpmanager",
                "cyanogenmod.platform",
                "com.cyanogenmod.lockclock",
                "com.cyanogenmod1.rom",
                "com.ramdroid.appquarantine",
                "com.thirdparty.superuser",
                "com.koushikdutta.superuser",
                "com.koushikdutta.rommanager",
                "com.zachspong.temprootremovejb",
                "com.kingoapp.apk",
                "com.mgyun.shua.su",
                "com.bitcubate.android.su",
                "superuser")
        );

        try {
            // Packages that may indicate that the device is rooted.
            final PackageManager packageManager = context.getPackageManager();

            // The first installed package returns true at once. NameNotFoundException only means
            // the package is absent, so the loop moves to the next name.
            for (final String packageName : packages) {
                try {
                    /* Throwing PackageManager.NameNotFoundException means that
                       the provided package was not found (not installed) */
                    packageManager.getPackageInfo(packageName, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException ignored) { }
            }
        } catch (Exception e) {
            // A null context or a failing package manager ends up here, and the method returns
            // false.
            Diagnostics.logMessage(LogLevel.WARNING.low, "TUDeviceInfo",
                    "Getting pckgs from PM failed.", e);
        }
        return false;
    }


    /**
     * Checks if any of the common SuSu binary files exist on the file system.
     *
     * @return True if one of the files exists, false otherwise.
     */
    public static boolean hasSuSuBinary() {
        // Common locations for SuSu.
        final String[] paths = {
                "/system/app/Superuser.apk",
                "/sbin/su",
                "/system/bin/su",
                "/system/xbin/su",
                "/data/local/xbin/su",
                "/data/local/bin/su",
                "/system/sd/xbin/su",
                "/system/bin/failsafe/su",
                "/data/local/su",
                "/su/bin/su",
                "/system/su",
                "/system/xbin/mu",
                "/system/usr/we-need-root/su-backup",
                "/system/bin/.ext/.su"
        };
        // Only existence is tested, not permissions or contents; the first path found returns
        // true.
        for (final String path : paths) {
            if ((new File(path)).exists()) {
                return true;
            }
        }
        return false;
    }


    /**
     * Retrieve the hardware name for the device.
     *
     * Path: /proc/cpuinfo
     *
     * Scrape a file located at the specified path for the hardware name. Loops the set of lines at
     * the path and tries to find the 'hardware' line and returns the name of hardware being used.
     * On failure the value is read from android.os.Build.HARDWARE.
     *
     * @return the name of hardware being used
     */
    public static String getHardware() {
        final String filePath = "/proc/cpuinfo";

        /*
         * Read /proc/cpuinfo only if it exists and is readable, otherwise
         * fall back to android.os.Build.HARDWARE.
         */
        File cpuInfoFile = new File(filePath);
        if (cpuInfoFile.exists() && cpuInfoFile.canRead()) {
            FileInputStream fis = null;
            BufferedReader br = null;
            String readResult;
            try {
                fis = new FileInputStream(cpuInfoFile);
                br = new BufferedReader(new InputStreamReader(fis));
                /*
                 * Search for the first line starting with 'hardware';
                 * the hardware name follows the colon.
                 */
                String hardwareName = null;
                String line;

                // Only the first line starting with "hardware", in any case, is used.
                while ((line = br.readLine()) != null) {
                    if (line.toLowerCase().startsWith("hardware")) {
                        // If the line has no colon, indexOf gives -1 and substring(0) keeps the
                        // whole line, trimmed.
                        hardwareName = line.substring(line.indexOf(":") + 1).trim();
                        break;
                    }
                }

                readResult = hardwareName;
            } catch (Exception ex) {
                Diagnostics.logMessage(LogLevel.WARNING.low, "TUDeviceInfo",
                        "Error acccessing CPU info", ex);
                readResult = null;
            } finally {
                UtilityFunctions.closeQuietly(br);
                UtilityFunctions.closeQuietly(fis);
            }

            // A readable file with no hardware line also falls back to Build.HARDWARE.
            if (readResult != null) {
                return readResult;
            }
        }

        /*
         * Couldn't obtain the hardware name - fallback to Build.HARDWARE.
         */
        String hardwareName = Build.HARDWARE;
        // Both null and the platform's "unknown" placeholder map to the sentinel "-32768".
        if (hardwareName == null || hardwareName.equals("unknown")) {
            hardwareName = "-32768";
        }
        return hardwareName;
    }


    /**
     * Creates a new, random, 16 hex digit device ID.
     *
     * @param context The {@link Context} which is used to store the ID
     * @return A String representing the new device ID: 16 digit hexa-decimal Device ID
     */
    public static String generateDeviceId(final Context context) {
        SecureRandom random = new SecureRandom();
        // Integer.SIZE * 2 is 64 random bits, giving a non-negative value below 2^64. %016X pads
        // it to exactly 16 uppercase hex digits; for example, 0x1F becomes "000000000000001F".
        String newId = String.format("%016X", new BigInteger(Integer.SIZE * 2, random));

        final long currentTimestamp = System.currentTimeMillis();
        try {
            // The creation date is written before the ID. A failure to write it is ignored, and
            // the ID is stored regardless.
            SdkPreferences.setStringPref(context,
                    null, KEY_CREATION_DATE, String.valueOf(currentTimestamp));
        } catch (Exception e) {
            /* swallow error */
        }
        DeviceIdStore.storeId(context, newId);

        //This method will never return default device id
        return newId;
    }

    /**
     * Contains functionality to remove an existing ID in shared preferences storage.
     */
    public static final class StoredIdClearer {

        /**
         * Removes the stored device ID from shared preferences storage.
         *
         * @param context Context that's used to access SharedPreferences
         */
        public static void clearStoredId(final Context context) {
            try {
                SharedPreferences prefs = context.getSharedPreferences(
                        SdkPreferences.getPrefsFileName(context), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                // Only the "app_config0" entry is removed. commit writes synchronously, and its
                // boolean result is ignored.
                editor.remove("app_config0");
                editor.commit();
            } catch (Exception e) {
                ErrorLogger.logError(e, StringBuilders.of("Removing ID failed."), LogLevel.WARNING.low,
                        "TUDeviceInfo", e);
            }

        }
    }
}
