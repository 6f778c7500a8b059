package app.telemetry;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;

/**
 * The deployment's measurement settings and the SDK's server addresses, read from the
 * "TUQoSSettings" preferences. A run or a test writes the values it needs there (the
 * registration, deployment-key check and configuration URLs, the ping host and the test servers
 * included); a key that is not written gives the built-in default.
 */
public final class QoSSettings {
    public static final String PREFS_NAME = "TUQoSSettings";
    public static QoSSettings instance;

    public final SharedPreferences prefs;

    public QoSSettings(Context context) {
        this.prefs = context.getSharedPreferences(PREFS_NAME, 0);
    }

    public static synchronized QoSSettings getInstance(Context context) {
        if (instance == null) {
            instance = new QoSSettings(context);
        }
        return instance;
    }

    public String getRegistrationUrl() {
        return prefs.getString("registrationUrl", "https://registration.example/deployment");
    }

    public String getConfigurationUrl() {
        return prefs.getString("configurationUrl", "https://dsc.example/configurations/lookup");
    }

    public String getDeploymentKeyCheckUrl() {
        return prefs.getString("deploymentKeyCheckUrl", "https://registration.example/check");
    }

    /** Where the zipped database is uploaded on export. */
    public String getExportUrl() {
        return prefs.getString("exportUrl", "https://export.example/upload");
    }

    /** The test servers; an empty list keeps the SDK from starting. */
    public ArrayList<String> getServers() {
        String stored = prefs.getString("servers", null);
        ArrayList<String> servers = new ArrayList<>();
        if (stored != null && !stored.isEmpty()) {
            servers.addAll(Arrays.asList(stored.split(",")));
        }
        return servers;
    }

    public String getDeviceIdSetting() {
        return prefs.getString("deviceIdSetting", null);
    }

    public String getDeploymentName() {
        return prefs.getString("deploymentName", "");
    }

    public String getPingTestHost() {
        return prefs.getString("pingTestHost", "ping.example");
    }

    public boolean isPingTestEnabled() {
        return prefs.getBoolean("pingTestEnabled", false);
    }

    public long getPingTestInterval() {
        return prefs.getLong("pingTestInterval", 60000L);
    }

    public long getPingTestTimeout() {
        return prefs.getLong("pingTestTimeout", 5000L);
    }

    public int getPingTestBytes() {
        return prefs.getInt("pingTestBytes", 56);
    }

    public boolean isCellLimitEnabled() {
        return prefs.getBoolean("cellLimitEnabled", false);
    }

    public int getCellLimitCount() {
        return prefs.getInt("cellLimitCount", 0);
    }

    public long getCellLimitWindow() {
        return prefs.getLong("cellLimitWindow", 0L);
    }

    public long getCellInfoRefreshInterval() {
        return prefs.getLong("cellInfoRefreshInterval", 0L);
    }

    public boolean isSinrEnabled() {
        return prefs.getBoolean("sinrEnabled", false);
    }

    public boolean getLocationAccuracyLimit() {
        return prefs.getBoolean("locationAccuracyLimit", false);
    }

    public ArrayList<Double[]> getLocationFilters() {
        return readFilters("locationFilters");
    }

    public ArrayList<Double[]> getExcludedLocationFilters() {
        return readFilters("excludedLocationFilters");
    }

    public boolean isDataLimitEnabled() {
        return prefs.getBoolean("dataLimitEnabled", false);
    }

    public long getDataLimitBytes() {
        return prefs.getLong("dataLimitBytes", 0L);
    }

    /** Bytes the active tests may use on Wi-Fi per quota period; 0 means no limit. */
    public long getWifiDataLimit() {
        return prefs.getLong("wifiDataLimit", 0L);
    }

    public int getDataLimitPeriod() {
        return prefs.getInt("dataLimitPeriod", 0);
    }

    public int getDataLimitThreshold() {
        return prefs.getInt("dataLimitThreshold", 0);
    }

    public int getDataLimitResetDay() {
        return prefs.getInt("dataLimitResetDay", 1);
    }

    public long getDataLimitStartTime() {
        return prefs.getLong("dataLimitStartTime", 0L);
    }

    public boolean isRoamingCollectionEnabled() {
        return prefs.getBoolean("roamingCollectionEnabled", true);
    }

    public boolean isRoamingExportEnabled() {
        return prefs.getBoolean("roamingExportEnabled", false);
    }

    /** Seconds the device clock may differ from a server's (key check, configuration download). */
    public long getTimeTolerance() {
        return prefs.getLong("timeTolerance", 300L);
    }

    public String getSdkRegion() {
        return prefs.getString("sdkRegion", "");
    }

    /** The SDK install time is rounded down to this many ms; 0 keeps it exact. */
    public long getInstallTimeGranularity() {
        return prefs.getLong("installTimeGranularity", 0L);
    }

    public boolean isLabelOnWifi() {
        return prefs.getBoolean("labelOnWifi", true);
    }

    public boolean isLabelOnMobile() {
        return prefs.getBoolean("labelOnMobile", true);
    }

    public boolean isGpsRequired() {
        return prefs.getBoolean("requireGps", false);
    }

    /** Null when collection is not restricted by location. */
    public String getLocationRestriction() {
        return prefs.getString("locationRestriction", null);
    }

    public int getLocationFastestInterval() {
        return prefs.getInt("locationFastestInterval", 1000);
    }

    /** 0 is no limit on the number of location updates. */
    public int getLocationMaxUpdates(boolean background) {
        return prefs.getInt(background ? "locationMaxUpdatesBackground" : "locationMaxUpdatesForeground", 0);
    }

    public String getVideoUrl() {
        return prefs.getString("videoUrl", "https://video.example/");
    }

    /** Connection detail reports: whether each transport reports, and the ms between reports. */
    public boolean isConnectionReportEnabled(boolean wifi) {
        return prefs.getBoolean(wifi ? "wifiReportEnabled" : "mobileReportEnabled", true);
    }

    public long getConnectionReportInterval(boolean wifi, boolean foreground) {
        return prefs.getLong((wifi ? "wifi" : "mobile") + (foreground ? "ReportForegroundMs" : "ReportBackgroundMs"), foreground ? 60000L : 300000L);
    }

    /** Connection detail reports only while the active network is validated. */
    public boolean isConnectionReportOnValidatedOnly() {
        return prefs.getBoolean("connectionReportValidatedOnly", false);
    }

    /**
     * The location bounds of connection detail reports, checked against DeviceCapabilities' kept
     * fix: the largest accuracy in metres (Max) and the largest fix age in seconds (Min); 0 is no
     * bound.
     */
    public int getConnectionReportMaxVersion() {
        return prefs.getInt("connectionReportMaxVersion", 0);
    }

    public long getConnectionReportMinVersion() {
        return prefs.getLong("connectionReportMinVersion", 0L);
    }

    /** Filters are stored as the JSON array of [lat1, lon1, lat2, lon2] boxes the SDK parses. */
    private ArrayList<Double[]> readFilters(String key) {
        String stored = prefs.getString(key, null);
        if (stored == null) {
            return new ArrayList<>();
        }
        try {
            return UtilityFunctions.parseLocationFilters(new JSONArray(stored));
        } catch (Exception e) {
            Logger.logException("TUQoSSettings", "Error reading " + key, e);
            return new ArrayList<>();
        }
    }
}
