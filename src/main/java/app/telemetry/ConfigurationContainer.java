/*
 * Holds a snapshot of the SDK's collection and test settings, along with the static code that
 * turns a downloaded configuration into stored settings. setUpNATConfiguration reads the "nat" and
 * "meta" sections from the shared ConfigStore. parseDefaultConfig then unpacks the "default"
 * object of "nat", with its nested "qos", "foregroundOverrides" and historical objects, into
 * strings and arrays. applyConfiguration writes each of those values, or a fallback when one is
 * null, into AutomationConfig, IcmpSettings, TimingSettings, SdkPreferences and TestConfigLogger.
 * The "meta" section goes to applyUpdateFrequency, which sets the static updateFrequency and may
 * reschedule the store's periodic refresh, and a local broadcast then signals that setup ran.
 * Creating an instance reads the stores back into fields, so an instance shows the settings as
 * they were when it was built.
 */
package app.telemetry;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cyleren.sdk.framework.AutomatedCollection;
import com.cyleren.sdk.framework.SdkState;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// this class contains the current configuration and all of the parsing logic
public final class ConfigurationContainer {
    /**
     * TAG labels the error and warning logs written by most methods in this class. TAG_QOS is used
     * only for failures while updateQoSPreferences edits the QoS test preference file.
     */
    private static final String TAG = "TNAT_SDK_ConfigurationContainer";
    private static final String TAG_QOS = "TNAT_SDK_QoSTEST_Preference";
    /**
     * Name of the private SharedPreferences file that holds per-test quota and timing entries
     * keyed by dynamic test id. updateQoSPreferences clears the whole file when the incoming
     * configuration has no ids left. When only some ids are dropped, it deletes just the three
     * keys built from each dropped id.
     */
    private static final String QOS_PREFS_KEY = "TUQoSTestsV2";

    public static final int DEFAULT_MODE = 0;
    /**
     * Static, so it is shared by every instance. applyUpdateFrequency sets it to the parsed
     * "updateFrequency" meta value, including 0. When that value is absent or empty, or fails to
     * parse, the periodic updates are stopped but this field keeps whatever it held before.
     */
    public static long updateFrequency = 0L;

    /**
     * The only non-final instance field, so other code can change it after construction.
     * isCollectionPaused reads it. State 3 always reports paused. State 1 reports paused only when
     * an application context exists and locationAccuracyLimit is false. Every other state reports
     * not paused.
     */
    public int connectionState = AutomationConfig.getConnectionState();
    /**
     * Instance field initialisers like this one run in textual order before the constructor body.
     * So each value from here on is read from its settings store once, when the object is created.
     * The primitive fields keep those values, and a new instance is needed to see settings that
     * applyConfiguration writes later.
     */
    public final boolean exportOnCellular = AutomationConfig.isExportOnCellular();
    public final boolean exportOnWifi = AutomationConfig.isExportOnWifi();
    public final boolean periodicExportEnabled = AutomationConfig.isPeriodicExportEnabled();
    public final int exportFrequency = AutomationConfig.getExportFrequency();
    /**
     * Relies on exportFrequency being declared, and so initialised, above it; moving this line
     * higher would randomize 0. The draw happens once per instance. For an exportFrequency of 1440
     * it yields some value from 720 to 2159 other than 1440 itself, as traced in
     * randomizeInterval. For 0 it stays 0.
     */
    public final int randomizedExportFrequency = randomizeInterval(exportFrequency);
    public final boolean exportErrorLogsWithData = AutomationConfig.isExportErrorLogsWithData();
    public final boolean ethernetAsWifiEnabled = AutomationConfig.isEthernetAsWifiEnabled();
    public final boolean passiveTestEnabled = AutomationConfig.isPassiveTestEnabled();
    public final boolean periodicServerResponseTestEnabled = AutomationConfig.isPeriodicServerResponseTestEnabled();
    /**
     * Each periodic test keeps its frequency and its randomization factor as separate ints. When
     * their keys are absent, applyConfiguration stores frequencies of 60 for server response, 300
     * for throughput and 30 for passive tests, and randomization factors of 0 for all three.
     */
    public final int periodicServerResponseTestFrequency = AutomationConfig.getPeriodicServerResponseTestFrequency();
    public final int periodicServerResponseTestRandomizationFactor = AutomationConfig.getPeriodicServerResponseTestRandomizationFactor();
    public final boolean periodicThroughputTestEnabled = AutomationConfig.isPeriodicThroughputTestEnabled();
    public final int periodicThroughputTestFrequency = AutomationConfig.getPeriodicThroughputTestFrequency();
    public final int periodicThroughputTestRandomizationFactor = AutomationConfig.getPeriodicThroughputTestRandomizationFactor();
    public final boolean throughputTestOverCellularEnabled = AutomationConfig.isThroughputTestOverCellularEnabled();
    public final boolean serverResponseTestOverCellularEnabled = AutomationConfig.isServerResponseTestOverCellularEnabled();
    public final boolean throughputTestOverWifiEnabled = AutomationConfig.isThroughputTestOverWifiEnabled();
    public final boolean serverResponseTestOverWifiEnabled = AutomationConfig.isServerResponseTestOverWifiEnabled();
    public final boolean collectingWifiScans = AutomationConfig.isCollectingWifiScans();
    public final boolean dltpDiagnosticEnabled = AutomationConfig.isDltpDiagnosticEnabled();
    public final boolean ultpDiagnosticEnabled = AutomationConfig.isUltpDiagnosticEnabled();
    public final boolean qosTestOnLocationChangeEnabled = AutomationConfig.isQoSTestOnLocationChangeEnabled();
    public final boolean periodicPassiveTestEnabled = AutomationConfig.isPeriodicPassiveTestEnabled();
    public final int periodicPassiveTestFrequency = AutomationConfig.getPeriodicPassiveTestFrequency();
    public final int periodicPassiveTestRandomizationFactor = AutomationConfig.getPeriodicPassiveTestRandomizationFactor();
    /**
     * The minimum deltas keep the widths their getters return: long for the passive and response
     * deltas, int for the cellular and Wi-Fi throughput deltas. applyConfiguration parses them
     * with Long.parseLong and Integer.parseInt to match, so a value beyond the int range fails
     * only for the int ones.
     */
    public final long minPassiveTestDelta = AutomationConfig.getMinPassiveTestDelta();
    public final long minResponseTestDelta = AutomationConfig.getMinResponseTestDelta();
    public final int minCellularThroughputTestDelta = AutomationConfig.getMinCellularThroughputTestDelta();
    public final int minWiFiThroughputTestDelta = AutomationConfig.getMinWiFiThroughputTestDelta();
    public final boolean qosTestOnConnectivityChangeEnabled = AutomationConfig.isQoSTestOnConnectivityChangeEnabled();
    public final int connectivityQoSTestDelta = AutomationConfig.getConnectivityQoSTestDelta();
    /**
     * These three post delays are also read by buildDefaultQoSConfig. That method runs in the
     * constructor body after all initialisers, so it sees the values read here rather than zeros.
     * It passes them in the three DynamicTest positions that parseQoSConfig later copies from its
     * default unchanged.
     */
    public final int dltpPostDelay = AutomationConfig.getDltpPostDelay();
    public final int ultpPostDelay = AutomationConfig.getUltpPostDelay();
    public final int srPostDelay = AutomationConfig.getSrPostDelay();
    /**
     * Mirrors the turnOffBackgroundCollection key of the default configuration; applyConfiguration
     * stores false when that key is absent, and Boolean.parseBoolean turns any text other than
     * "true" into false as well.
     */
    public final boolean backgroundCollectionTurnedOff = AutomationConfig.isBackgroundCollectionTurnedOff();
    public final boolean dataCollectionAllowed = AutomationConfig.isDataCollectionAllowed();
    /**
     * Location and location-triggered test settings come from IcmpSettings rather than
     * AutomationConfig. applyConfiguration writes them there with its own fallbacks: 30 for the
     * update distance, and 20, 10 and 900 for the regular, passive and background update times.
     */
    public final int locationUpdateDistance = IcmpSettings.getLocationUpdateDistance();
    public final int locationUpdateTime = IcmpSettings.getLocationUpdateTime();
    public final int locationPassiveUpdateTime = IcmpSettings.getLocationPassiveUpdateTime();
    public final int locationBackgroundUpdateTime = IcmpSettings.getLocationBackgroundUpdateTime();
    /**
     * Stored through IcmpSettings.setLocationType as an int, either parsed from
     * "locationRequestType" or taken from Defaults.locationDefaults.getPriority(), and read back
     * here as a LocationPriority.
     */
    public final LocationPriority locationRequestType = IcmpSettings.getLocationType();
    public final int minimumLocationAge = IcmpSettings.getMinimumLocationAge();
    public final int minimumLocationAccuracy = IcmpSettings.getMinimumLocationAccuracy();
    public final int minimumHAILLocationAge = IcmpSettings.getMinimumHAILLocationAge();
    public final int minimumHAILLocationAccuracy = IcmpSettings.getMinimumHAILLocationAccuracy();
    public final boolean useLocationAvailabilityFlag = IcmpSettings.useLocationAvailabilityFlag();
    public final boolean useLocationAvailabilityFlagHAIL = IcmpSettings.useLocationAvailabilityFlagHAIL();
    public final boolean runTestsOnPassiveLocationUpdate = IcmpSettings.runTestsOnPassiveLocationUpdate();
    public final int locationTestTimeDelta = IcmpSettings.getLocationTestTimeDelta();
    public final int locationServerResponseTestDelta = IcmpSettings.getLocationServerResponseTestDelta();
    public final int locationThroughputTestDelta = IcmpSettings.getLocationThroughputTestDelta();
    /**
     * Declared blank final, so the constructor has to assign each of these exactly once on every
     * path before it returns. Adding a field here without an assignment in the constructor will
     * not build.
     */
    public final boolean collectingSecondaryCellInfo;
    public final boolean collectingSCIOnPassive;
    public final long secondaryCellTimeDelta;
    public final boolean collectOnlyRegisteredCells;
    public final boolean allowNullCellIdentifierInserts;
    public final boolean collectingInformationElements;
    public final int informationElementsCount;
    public final int informationElementsByteLimit;
    public final boolean collectingServiceStateWifi;
    public final boolean collectingServiceStateCellular;
    public final boolean collectingSecondaryCellChangeTrigger;
    public final boolean icmpTestWithServerResponseTestEnabled;
    public final boolean tracerouteWithServerResponseTestEnabled;
    public final String icmpTestUrl;
    public final int icmpTestCount;
    public final int icmpTestSize;
    public final int icmpTestPeriod;
    public final String icmpTestArguments;
    public final ArrayList icmpTestServers;
    public final long icmpTimeout;
    public final int icmpTracerouteNodeTimeout;
    public final int icmpTracerouteMaxHopCount;
    public final int icmpTracerouteTestPeriod;
    public final int icmpTracerouteTestTimeout;
    public final int icmpTracerouteTestCount;
    public final int icmpTracerouteFirstHopCellular;
    public final int icmpTracerouteFirstHopWifi;
    public final String icmpTracerouteIPv4Mask;
    public final String icmpTracerouteIPv6Mask;
    public final int icmpTracerouteIPMaskCount;
    public final boolean dashPlaybackSupported;
    public final boolean hlsPlaybackSupported;
    public final boolean videoTestOnConnectivityChangeEnabled;
    public final boolean videoTestOverWifiEnabled;
    public final boolean videoTestOverCellularEnabled;
    public final boolean periodicVideoTestEnabled;
    public final int periodicVideoTestFrequency;
    /**
     * applyConfiguration hands the "video" array to setVideoTests as JSON text, or the text of
     * Defaults.videoDefault when absent. The getter returns it here as a list of CellStateInput,
     * read once at construction.
     */
    public final List<CellStateInput> videoTests;
    public final int connectivityVideoTestDelta;
    public final int minVideoCellularTestDelta;
    public final int minVideoWiFiTestDelta;
    /**
     * Cell limit and ping settings are read from QoSSettings in the constructor.
     * applyConfiguration does not write any of them, so they change only through QoSSettings
     * itself.
     */
    public final long cellLimitWindow;
    public final long cellInfoRefreshInterval;
    public final long pingTestInterval;
    public final long pingTestTimeout;
    public final String pingTestHost;
    public final boolean pingTestEnabled;
    public final boolean cellLimitEnabled;
    public final int cellLimitCount;
    public final int pingTestBytes;
    public final boolean sinrEnabled;
    public final boolean locationAccuracyLimit;
    /**
     * Each entry is a Double array for one location filter, read from QoSSettings. The excluded
     * list has the same element type. Both references are kept as returned, and the fields are
     * final only in the sense that they cannot be reassigned.
     */
    public final ArrayList<Double[]> locationFilters;
    public final ArrayList<Double[]> excludedLocationFilters;
    public final String deploymentName;
    public final String deviceIdentifier;
    /**
     * Data limit values come from QoSSettings with mixed widths. The byte amounts and the start
     * time are long, and the period, threshold and reset day further down are int.
     */
    public final boolean dataLimitEnabled;
    public final long dataLimitBytes;
    public final long wifiDataLimit;
    /**
     * Built from stored preferences in the constructor and handed to
     * AutomationConfig.getDynamicTests as the fallback. Dynamic tests can therefore take any value
     * their own entry leaves out from this object, as parseQoSConfig does with its defaultConfig
     * argument.
     */
    public final DynamicTest defaultDynamicTest;
    public final List<DynamicTest> dynamicTests;
    public final int foregroundConnectivityQoSTestDelta;
    public final int foregroundConnectivityVideoTestDelta;
    public final int foregroundLocationServerResponseTestDelta;
    public final int foregroundLocationThroughputTestDelta;
    public final int foregroundLocationTestTimeDelta;
    public final long foregroundMinPassiveTestDelta;
    public final long foregroundMinResponseTestDelta;
    public final int foregroundMinCellularThroughputTestDelta;
    public final int foregroundMinWiFiThroughputTestDelta;
    public final int foregroundMinVideoCellularTestDelta;
    public final int foregroundMinVideoWiFiTestDelta;
    public final int dataLimitPeriod;
    public final int dataLimitThreshold;
    public final int dataLimitResetDay;
    public final boolean roamingCollectionEnabled;
    public final boolean roamingExportEnabled;
    public final long dataLimitStartTime;
    public final boolean historicalsEnabled;
    public final int historicalSamplingPeriod;
    public final int historicalEntriesPerTechnology;
    public final int timestampRoundToSeconds;
    public final int downloadThroughputRoundToKbps;
    public final long transceivedBytesRoundToBytes;
    public final boolean appStandbyBucketAvailable;
    public final boolean appStandbyBucketDeltaFactorEnabled;
    public final int inclusiveFavourableAppStandbyBucket;
    public final double unfavourableAppStandbyBucketDeltaFactor;
    public final double favourableAppStandbyBucketDeltaFactor;
    /**
     * Each of these initialisers fetches QoSSettings.getInstance with SdkState.getAppContext()
     * separately. All of them depend on the context SdkState holds when the instance is created.
     */
    public final long timeTolerance = QoSSettings.getInstance(SdkState.getAppContext()).getTimeTolerance();
    public final String sdkRegion = QoSSettings.getInstance(SdkState.getAppContext()).getSdkRegion();
    public final long installTimeGranularity = QoSSettings.getInstance(SdkState.getAppContext()).getInstallTimeGranularity();
    public final boolean labelOnWifi = QoSSettings.getInstance(SdkState.getAppContext()).isLabelOnWifi();
    public final boolean labelOnMobile = QoSSettings.getInstance(SdkState.getAppContext()).isLabelOnMobile();
    public final boolean requireGps = QoSSettings.getInstance(SdkState.getAppContext()).isGpsRequired();
    public final String locationRestriction = QoSSettings.getInstance(SdkState.getAppContext()).getLocationRestriction();
    public final int locationFastestInterval = QoSSettings.getInstance(SdkState.getAppContext()).getLocationFastestInterval();
    /**
     * getLocationMaxUpdates is called with false for the foreground field and true for the
     * background field. The same getter supplies both counts.
     */
    public final int locationMaxUpdatesForeground = QoSSettings.getInstance(SdkState.getAppContext()).getLocationMaxUpdates(false);
    public final int locationMaxUpdatesBackground = QoSSettings.getInstance(SdkState.getAppContext()).getLocationMaxUpdates(true);
    public final String videoUrl = QoSSettings.getInstance(SdkState.getAppContext()).getVideoUrl();
    /**
     * For the connection report fields, the first boolean argument is true for the Wi-Fi fields
     * and false for the mobile fields. In getConnectionReportInterval the second argument is true
     * for the two foreground fields and false for the two background fields.
     */
    public final boolean wifiReportEnabled = QoSSettings.getInstance(SdkState.getAppContext()).isConnectionReportEnabled(true);
    public final boolean mobileReportEnabled = QoSSettings.getInstance(SdkState.getAppContext()).isConnectionReportEnabled(false);
    public final long wifiForegroundMs = QoSSettings.getInstance(SdkState.getAppContext()).getConnectionReportInterval(true, true);
    public final long wifiBackgroundMs = QoSSettings.getInstance(SdkState.getAppContext()).getConnectionReportInterval(true, false);
    public final long mobileForegroundMs = QoSSettings.getInstance(SdkState.getAppContext()).getConnectionReportInterval(false, true);
    public final long mobileBackgroundMs = QoSSettings.getInstance(SdkState.getAppContext()).getConnectionReportInterval(false, false);
    /**
     * lastUploadMs receives the boolean from isConnectionReportOnValidatedOnly. The next two
     * fields take getConnectionReportMaxVersion as an int and getConnectionReportMinVersion as a
     * long. Read these three by their source rather than by their names.
     */
    public final boolean lastUploadMs = QoSSettings.getInstance(SdkState.getAppContext()).isConnectionReportOnValidatedOnly();
    public final int paused = QoSSettings.getInstance(SdkState.getAppContext()).getConnectionReportMaxVersion();
    public final long lastPingMs = QoSSettings.getInstance(SdkState.getAppContext()).getConnectionReportMinVersion();

    /**
     * Runs after every field initialiser, then assigns the blank finals from AutomationConfig,
     * QoSSettings and IcmpSettings. Besides reading, it has two side effects: it pushes the file
     * size limits from TimingSettings to DatabaseUtils.setLimits, and it writes the two minimum
     * video test deltas back to AutomationConfig. It ends by building defaultDynamicTest and the
     * dynamic test list, which read stored preferences too.
     */
    public ConfigurationContainer() {
        // The limits go into locals rather than fields because they are used only for the
        // DatabaseUtils.setLimits call below. Each construction re-applies whatever TimingSettings
        // holds at that moment.
        final long softFileSizeLimit = TimingSettings.getSoftFileSizeLimit();
        final long hardFileSizeLimit = TimingSettings.getHardFileSizeLimit();
        collectingSecondaryCellInfo = AutomationConfig.isCollectingSecondaryCellInfo();
        collectingSCIOnPassive = AutomationConfig.isCollectingSCIOnPassive();
        secondaryCellTimeDelta = AutomationConfig.getSecondaryCellTimeDelta();
        collectOnlyRegisteredCells = AutomationConfig.isCollectOnlyRegisteredCells();
        allowNullCellIdentifierInserts = AutomationConfig.isAllowNullCellIdentifierInserts();
        collectingInformationElements = AutomationConfig.isCollectingInformationElements();
        informationElementsCount = AutomationConfig.getInformationElementsCount();
        informationElementsByteLimit = AutomationConfig.getInformationElementsByteLimit();
        collectingServiceStateWifi = AutomationConfig.isCollectingServiceStateWifi();
        collectingServiceStateCellular = AutomationConfig.isCollectingServiceStateCellular();
        collectingSecondaryCellChangeTrigger = AutomationConfig.isCollectingSecondaryCellChangeTrigger();
        // Values that applyConfiguration stores through TimingSettings reach DatabaseUtils only
        // through this call. They take effect when the next instance is constructed.
        DatabaseUtils.setLimits(softFileSizeLimit, hardFileSizeLimit);
        icmpTestWithServerResponseTestEnabled = AutomationConfig.isIcmpTestWithServerResponseTestEnabled();
        tracerouteWithServerResponseTestEnabled = AutomationConfig.isTracerouteWithServerResponseTestEnabled();
        icmpTestUrl = AutomationConfig.getIcmpTestUrl();
        icmpTestCount = AutomationConfig.getIcmpTestCount();
        icmpTestSize = AutomationConfig.getIcmpTestSize();
        icmpTestPeriod = AutomationConfig.getIcmpTestPeriod();
        icmpTestArguments = AutomationConfig.getIcmpTestArguments();
        // The cast requires getIcmpTestServers to return an ArrayList at runtime. Any other List
        // implementation would throw ClassCastException and abort construction of the whole
        // object.
        icmpTestServers = (ArrayList) AutomationConfig.getIcmpTestServers();
        icmpTimeout = AutomationConfig.getIcmpTimeout();
        icmpTracerouteNodeTimeout = AutomationConfig.getIcmpTracerouteNodeTimeout();
        icmpTracerouteMaxHopCount = AutomationConfig.getIcmpTracerouteMaxHopCount();
        icmpTracerouteTestPeriod = AutomationConfig.getIcmpTracerouteTestPeriod();
        icmpTracerouteTestTimeout = AutomationConfig.getIcmpTracerouteTestTimeout();
        icmpTracerouteTestCount = AutomationConfig.getIcmpTracerouteTestCount();
        icmpTracerouteFirstHopCellular = AutomationConfig.getIcmpTracerouteFirstHopCellular();
        icmpTracerouteFirstHopWifi = AutomationConfig.getIcmpTracerouteFirstHopWifi();
        icmpTracerouteIPv4Mask = AutomationConfig.getIcmpTracerouteIPv4Mask();
        icmpTracerouteIPv6Mask = AutomationConfig.getIcmpTracerouteIPv6Mask();
        icmpTracerouteIPMaskCount = AutomationConfig.getIcmpTracerouteIPMaskCount();
        // The version check runs once and gates both playback flags. When it is false, &&
        // short-circuits and neither class lookup is attempted.
        final boolean exoPlayerAvailable = UtilityFunctions.isExoPlayerVersionSupported();
        // The class is looked up by its fully qualified name at runtime, so the flag is false in
        // builds that leave out the DASH module. The next line does the same for HLS, and the two
        // flags are independent of each other.
        dashPlaybackSupported = exoPlayerAvailable && UtilityFunctions.isClassAvailable("com.google.android.exoplayer2.source.dash.DashMediaSource");
        hlsPlaybackSupported = exoPlayerAvailable && UtilityFunctions.isClassAvailable("com.google.android.exoplayer2.source.hls.HlsMediaSource");
        videoTestOnConnectivityChangeEnabled = AutomationConfig.isVideoTestOnConnectivityChangeEnabled();
        videoTestOverWifiEnabled = AutomationConfig.isVideoTestOverWifiEnabled();
        videoTestOverCellularEnabled = AutomationConfig.isVideoTestOverCellularEnabled();
        periodicVideoTestEnabled = AutomationConfig.isPeriodicVideoTestEnabled();
        periodicVideoTestFrequency = AutomationConfig.getPeriodicVideoTestFrequency();
        videoTests = AutomationConfig.getVideoTests();
        connectivityVideoTestDelta = AutomationConfig.getConnectivityVideoTestDelta();
        minVideoCellularTestDelta = AutomationConfig.getMinVideoCellularTestDelta();
        minVideoWiFiTestDelta = AutomationConfig.getMinVideoWiFiTestDelta();
        // The video test deltas must be assigned before these calls, because they store the values
        // read just above.
        AutomationConfig.setMinVideoCellularTestDelta(minVideoCellularTestDelta);
        AutomationConfig.setMinVideoWiFiTestDelta(minVideoWiFiTestDelta);
        cellLimitWindow = QoSSettings.getInstance(SdkState.getAppContext()).getCellLimitWindow();
        cellInfoRefreshInterval = QoSSettings.getInstance(SdkState.getAppContext()).getCellInfoRefreshInterval();
        pingTestInterval = QoSSettings.getInstance(SdkState.getAppContext()).getPingTestInterval();
        pingTestTimeout = QoSSettings.getInstance(SdkState.getAppContext()).getPingTestTimeout();
        pingTestHost = QoSSettings.getInstance(SdkState.getAppContext()).getPingTestHost();
        pingTestEnabled = QoSSettings.getInstance(SdkState.getAppContext()).isPingTestEnabled();
        cellLimitEnabled = QoSSettings.getInstance(SdkState.getAppContext()).isCellLimitEnabled();
        cellLimitCount = QoSSettings.getInstance(SdkState.getAppContext()).getCellLimitCount();
        pingTestBytes = QoSSettings.getInstance(SdkState.getAppContext()).getPingTestBytes();
        sinrEnabled = QoSSettings.getInstance(SdkState.getAppContext()).isSinrEnabled();
        // Kept as a boolean. It is the flag isCollectionPaused consults when connectionState is 1
        // and an application context is present.
        locationAccuracyLimit = QoSSettings.getInstance(SdkState.getAppContext()).getLocationAccuracyLimit();
        locationFilters = QoSSettings.getInstance(SdkState.getAppContext()).getLocationFilters();
        excludedLocationFilters = QoSSettings.getInstance(SdkState.getAppContext()).getExcludedLocationFilters();
        deploymentName = QoSSettings.getInstance(SdkState.getAppContext()).getDeploymentName();
        deviceIdentifier = QoSSettings.getInstance(SdkState.getAppContext()).getDeviceIdSetting();
        dataLimitEnabled = QoSSettings.getInstance(SdkState.getAppContext()).isDataLimitEnabled();
        dataLimitBytes = QoSSettings.getInstance(SdkState.getAppContext()).getDataLimitBytes();
        wifiDataLimit = QoSSettings.getInstance(SdkState.getAppContext()).getWifiDataLimit();
        // Relies on the field initialisers having run. buildDefaultQoSConfig reads dltpPostDelay,
        // ultpPostDelay and srPostDelay, which are set because initialisers run before this body.
        // It also has to come before the next line, which passes its result to
        // AutomationConfig.getDynamicTests.
        defaultDynamicTest = buildDefaultQoSConfig();
        dynamicTests = AutomationConfig.getDynamicTests(defaultDynamicTest);
        // Foreground variants are read as stored. When the configuration has no foreground
        // override, applyConfiguration fills each one with the matching background value, so these
        // usually equal their background counterparts unless overridden.
        foregroundConnectivityQoSTestDelta = AutomationConfig.getForegroundConnectivityQoSTestDelta();
        foregroundConnectivityVideoTestDelta = AutomationConfig.getForegroundConnectivityVideoTestDelta();
        foregroundLocationServerResponseTestDelta = IcmpSettings.getForegroundLocationServerResponseTestDelta();
        foregroundLocationThroughputTestDelta = IcmpSettings.getForegroundLocationThroughputTestDelta();
        foregroundLocationTestTimeDelta = IcmpSettings.getForegroundLocationTestTimeDelta();
        foregroundMinPassiveTestDelta = AutomationConfig.getForegroundMinPassiveTestDelta();
        foregroundMinResponseTestDelta = AutomationConfig.getForegroundMinResponseTestDelta();
        foregroundMinCellularThroughputTestDelta = AutomationConfig.getForegroundMinCellularThroughputTestDelta();
        foregroundMinWiFiThroughputTestDelta = AutomationConfig.getForegroundMinWiFiThroughputTestDelta();
        foregroundMinVideoCellularTestDelta = AutomationConfig.getForegroundMinVideoCellularTestDelta();
        foregroundMinVideoWiFiTestDelta = AutomationConfig.getForegroundMinVideoWiFiTestDelta();
        dataLimitPeriod = QoSSettings.getInstance(SdkState.getAppContext()).getDataLimitPeriod();
        dataLimitThreshold = QoSSettings.getInstance(SdkState.getAppContext()).getDataLimitThreshold();
        dataLimitResetDay = QoSSettings.getInstance(SdkState.getAppContext()).getDataLimitResetDay();
        roamingCollectionEnabled = QoSSettings.getInstance(SdkState.getAppContext()).isRoamingCollectionEnabled();
        roamingExportEnabled = QoSSettings.getInstance(SdkState.getAppContext()).isRoamingExportEnabled();
        dataLimitStartTime = QoSSettings.getInstance(SdkState.getAppContext()).getDataLimitStartTime();
        // Historical sampling and rounding settings come from the nested
        // historicalDownloadThroughputAndTransBytesConfig object. Their fallbacks are off, a
        // period of 30, 2 entries per technology, 86400, 200 and 104857600.
        historicalsEnabled = AutomationConfig.isHistoricalsEnabled();
        historicalSamplingPeriod = AutomationConfig.getHistoricalSamplingPeriod();
        historicalEntriesPerTechnology = AutomationConfig.getHistoricalEntriesPerTechnology();
        timestampRoundToSeconds = AutomationConfig.getTimestampRoundToSeconds();
        downloadThroughputRoundToKbps = AutomationConfig.getDownloadThroughputRoundToKbps();
        transceivedBytesRoundToBytes = AutomationConfig.getTransceivedBytesRoundToBytes();
        appStandbyBucketAvailable = AutomationConfig.isAppStandbyBucketAvailable();
        appStandbyBucketDeltaFactorEnabled = AutomationConfig.isAppStandbyBucketDeltaFactorEnabled();
        // The bucket threshold and both delta factors come from the
        // inclusiveFavourableAppStandByBucket and the two factor keys. Their fallbacks are 30, 1.0
        // and 1.0. The enable flag above falls back to false.
        inclusiveFavourableAppStandbyBucket = AutomationConfig.getInclusiveFavourableAppStandbyBucket();
        unfavourableAppStandbyBucketDeltaFactor = AutomationConfig.getUnfavourableAppStandbyBucketDeltaFactor();
        favourableAppStandbyBucketDeltaFactor = AutomationConfig.getFavourableAppStandbyBucketDeltaFactor();
    }

    /**
     * Picks a random value within +/-50% of the given interval, never returning the interval itself.
     *
     * @param interval the base interval
     * @return the randomized interval, or 0 when the interval is 0
     */
    public static int randomizeInterval(int interval) {
        // Zero returns at once. Without this check, both bounds would round to 0, the bound would
        // be raised to 1, the draw would be 0, and the final step would change it to 1.
        if (interval == 0) {
            return interval;
        }
        // The bounds lie half the interval either side and are rounded with Math.round, which
        // rounds .5 upward. For 10 that gives 5 and 15. For 1 it gives 1 and 2, because 0.5 rounds
        // to 1.
        final double base = interval;
        final double spread = 0.5 * base;
        final int lower = (int) Math.round(base - spread);
        final int upperCandidate = (int) Math.round(base + spread);
        // When rounding makes the two bounds equal, the upper one is raised by 1. This keeps the
        // bound passed to nextInt below at least 1.
        final int upper = upperCandidate == lower ? upperCandidate + 1 : upperCandidate;
        // Random.nextInt(n) returns 0 to n-1, so the draw falls in [lower, upper); for 10 that is
        // 5 to 14. Callers must pass a non-negative interval. A negative one makes upper fall
        // below lower, and nextInt throws IllegalArgumentException for the non-positive bound.
        final int randomized = new Random().nextInt(upper - lower) + lower;
        // A draw equal to the input is moved up by one. For 10, a draw of 10 returns 11, so 11
        // comes out twice as often as the other values. For 1 the only possible draw is 1, so the
        // method returns 2.
        return randomized == interval ? randomized + 1 : randomized;
    }

    /**
     * Copies every top level entry of the given JSONObject into a map of strings.
     */
    public static Map<String, String> jsonToMap(final JSONObject object) throws JSONException {
        // A HashMap, so the entries of the result do not follow the key order of the JSON text.
        final HashMap<String, String> map = new HashMap<>();
        final Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            final String key = keys.next();
            // On Android's org.json, getString converts non-string values to text. Numbers and
            // booleans arrive as strings such as "30" or "true", and nested objects or arrays
            // arrive as their JSON text, which is why callers re-parse "qos", "conditions" or
            // "foregroundOverrides". A JSON null becomes the text "null" rather than a Java null,
            // so it does not take the null fallbacks in applyConfiguration. An empty object gives
            // an empty map.
            map.put(key, object.getString(key));
        }
        return map;
    }

    /**
     * Reads the stored configuration section with the given key and converts it to a map.
     *
     * @return the section as a map, or null if it is missing, empty or unreadable
     */
    public static Map<String, String> getConfigMap(final ConfigStore store, final String key) {
        try {
            final String value;
            // Only the read from storage is done under ConfigStore.configLock. JSON parsing happens
            // outside the lock.
            synchronized (ConfigStore.configLock) {
                value = store.storage.get(key);
            }
            // A missing or empty section returns null. setUpNATConfiguration treats null as
            // nothing to apply and skips that step.
            if (value != null && !value.equals("")) {
                return jsonToMap(new JSONObject(value));
            }
            return null;
        } catch (Exception e) {
            // Any failure, including a JSONException from malformed section text, is logged and
            // reported as null instead of being thrown.
            Logger.error(TAG, "get configuration for deployment  error1   ", e);
            return null;
        }
    }

    /**
     * Returns the shared ConfigStore, creating it on first use and refreshing it when it has expired.
     */
    public static ConfigStore getConfigStore(final Context context, final boolean refreshIfExpired, final boolean forceRefresh) {
        // The store is cached in SdkState.networkInfo. While that holds a store, the context
        // argument is ignored and every caller gets the same instance.
        ConfigStore store = SdkState.networkInfo;
        if (store == null) {
            store = new ConfigStore(context);
            SdkState.networkInfo = store;
        }
        // A refresh happens only when the caller asks for one and the current time is past the
        // store's last expiry, and forceRefresh is passed straight to refreshConfig.
        // setUpNATConfiguration and getConfigString both pass false, false, so they only read the
        // store.
        if (refreshIfExpired && new Date().after(store.getLastDscExpiry())) {
            store.refreshConfig(forceRefresh);
        }
        return store;
    }

    /**
     * Parses a dynamic QoS test configuration entry. Values missing from the "conditions" and
     * "config" sections are taken from the given default configuration.
     * @param config JSONObject representing a set of test configurations.
     * @param id An identifier for the configuration set.
     * @param defaultConfig The default configuration values for this test.
     * @return A DynamicTest object, or null when both sections are empty objects or parsing fails.
     */
    public static DynamicTest parseQoSConfig(final JSONObject config, final String id, final DynamicTest defaultConfig) {
        try {
            // The entry is flattened first, so "conditions" and "config" arrive as JSON text and
            // are parsed again below. An absent section gives null here, and every value it would
            // hold then comes from defaultConfig.
            final Map<String,String> qos = jsonToMap(config);
            final String conditions = qos.get("conditions");
            final String confOpt = qos.get("config");

            // The entry is dropped only when both sections are present and are exactly the text
            // "{}". {"conditions":{}} alone, or an empty "config" next to a non-empty
            // "conditions", still yields a DynamicTest built from defaultConfig with the given id.
            if (confOpt != null && conditions != null && confOpt.equals("{}") && conditions.equals("{}")) {
                return null;
            }

            final ArrayList<String> mccmncFilter;
            final ArrayList<String> mccFilter;
            final ArrayList<String> ssidFilter;
            final ArrayList locfilter;
            final ArrayList<Integer> networkTypeFilter;
            final long tutMinThroughputTestDelta;
            final long tutMonthlyQuota;

            // Each filter and limit comes from the entry only when its key is present. Otherwise
            // the default's value is reused, and for the lists that means the same object
            // reference as the default, not a copy.
            if (conditions != null) {
                final JSONObject conditionsObj = new JSONObject(conditions);

                mccmncFilter = (conditionsObj.has("mccmncTestFilter")) ?
                        UtilityFunctions.jsonArrayToStrings(conditionsObj.getJSONArray("mccmncTestFilter")) :
                        defaultConfig.mccmncFilter;
                mccFilter = (conditionsObj.has("mccTestFilter")) ?
                        UtilityFunctions.jsonArrayToStrings(conditionsObj.getJSONArray("mccTestFilter")) :
                        defaultConfig.mccFilter;
                ssidFilter = (conditionsObj.has("ssidTestFilter")) ?
                        UtilityFunctions.jsonArrayToStrings(conditionsObj.getJSONArray("ssidTestFilter")) :
                        defaultConfig.ssidFilter;
                locfilter = (conditionsObj.has("locationFilter")) ?
                        UtilityFunctions.parseLocationFilters(conditionsObj.getJSONArray("locationFilter")) :
                        defaultConfig.locfilter;
                // Network types become Integers here. applyConfiguration stores the top-level
                // networkTypeFilter as strings, and buildDefaultQoSConfig converts those back with
                // stringListToIntegers, so DynamicTest gets Integer lists on both paths.
                networkTypeFilter = (conditionsObj.has("networkTypeFilter")) ?
                        UtilityFunctions.jsonArrayToIntegers(conditionsObj.getJSONArray("networkTypeFilter")) :
                        defaultConfig.networkTypeFilter;

                // getLong accepts JSON numbers and numeric strings. Anything else throws
                // JSONException, and the outer catch turns the whole entry into null.
                tutMinThroughputTestDelta = (conditionsObj.has("minThroughputTestDelta")) ?
                        conditionsObj.getLong("minThroughputTestDelta") :
                        defaultConfig.tutMinThroughputTestDelta;
                tutMonthlyQuota = (conditionsObj.has("tutMonthlyQuota")) ?
                        conditionsObj.getLong("tutMonthlyQuota") :
                        defaultConfig.tutMonthlyQuota;
            } else {
                mccmncFilter = defaultConfig.mccmncFilter;
                mccFilter = defaultConfig.mccFilter;
                ssidFilter = defaultConfig.ssidFilter;
                locfilter = defaultConfig.locfilter;
                tutMinThroughputTestDelta = defaultConfig.tutMinThroughputTestDelta;
                tutMonthlyQuota = defaultConfig.tutMonthlyQuota;
                networkTypeFilter = defaultConfig.networkTypeFilter;
            }

            //Configuration parameters using defaults
            final TestSizeProfile throughputTestSize;
            final int throughputTestDownloadTimeout;
            final int throughputTestUploadTimeout;
            final JSONObject qtServers;

            final String throughputTestDownloadUrl;
            final String throughputTestUploadUrl;
            final String uploadHttpMethod;
            final int uploadUrlSuffixRange;
            final String serverResponseTestUrl;
            final int serverResponseTestPacketSize;
            final int numberOfServerResponseTestPackets;
            final int serverResponseTestTimeout;
            final int serverResponseTestPacketDelay;
            final int minDownloadDelta;
            final int minUploadDelta;

            // The "config" section follows the same rule: a key that is present overrides, and an
            // absent key inherits. Some JSON keys differ from the values they fill.
            // "downloadThroughputTestUrl" and "uploadThroughputTestUrl" fill the two URLs,
            // "qosServerResponseTestUrl" fills the server response URL,
            // "uploadThroughputTestUrlSuffixRange" fills the suffix range, and the two
            // "MonitorCollectionRate" keys fill minDownloadDelta and minUploadDelta.
            if (confOpt != null) {
                final JSONObject confOptObj = new JSONObject(confOpt);

                if(confOptObj.has("throughputTestSize")) {
                    // throughputTestSize is sent as an integer code and mapped through
                    // TestSizeProfile.fromCode. It is not a byte count.
                    throughputTestSize = TestSizeProfile.fromCode(confOptObj.getInt("throughputTestSize"));
                } else {
                    throughputTestSize = defaultConfig.throughputTestSize;
                }

                if (confOptObj.has("throughputTestDownloadTimeout")) {
                    throughputTestDownloadTimeout = confOptObj.getInt("throughputTestDownloadTimeout");
                } else {
                    throughputTestDownloadTimeout = defaultConfig.throughputTestDownloadTimeout;
                }

                if (confOptObj.has("throughputTestUploadTimeout")) {
                    throughputTestUploadTimeout = confOptObj.getInt("throughputTestUploadTimeout");
                } else {
                    throughputTestUploadTimeout = defaultConfig.throughputTestUploadTimeout;
                }

                // The servers arrive as an array but are kept wrapped in an object under the key
                // "qtServers", so [s1, s2] becomes {"qtServers":[s1, s2]}. applyConfiguration
                // writes the same shape to the "QTServers" preference, and buildDefaultQoSConfig
                // reads it back.
                final JSONArray configure = (confOptObj.has("qtServers"))?
                        confOptObj.getJSONArray("qtServers"): null;

                if (configure == null) {
                    qtServers = defaultConfig.qtServers;
                } else {
                    qtServers = new JSONObject().put("qtServers", configure);
                }

                throughputTestDownloadUrl = (confOptObj.has("downloadThroughputTestUrl")) ?
                        confOptObj.getString("downloadThroughputTestUrl") :
                        defaultConfig.throughputTestDownloadUrl;

                throughputTestUploadUrl = (confOptObj.has("uploadThroughputTestUrl")) ?
                        confOptObj.getString("uploadThroughputTestUrl") :
                        defaultConfig.throughputTestUploadUrl;

                uploadHttpMethod = (confOptObj.has("uploadHttpMethod")) ?
                        confOptObj.getString("uploadHttpMethod") :
                        defaultConfig.uploadHttpMethod;

                uploadUrlSuffixRange = (confOptObj.has("uploadThroughputTestUrlSuffixRange")) ?
                        confOptObj.getInt("uploadThroughputTestUrlSuffixRange") :
                        defaultConfig.uploadUrlSuffixRange;

                serverResponseTestUrl = (confOptObj.has("qosServerResponseTestUrl")) ?
                        confOptObj.getString("qosServerResponseTestUrl") :
                        defaultConfig.serverResponseTestUrl;

                serverResponseTestPacketSize = (confOptObj.has("serverResponseTestPacketSize")) ?
                        confOptObj.getInt("serverResponseTestPacketSize") :
                        defaultConfig.serverResponseTestPacketSize;

                numberOfServerResponseTestPackets = (confOptObj.has("numberOfServerResponseTestPackets")) ?
                        confOptObj.getInt("numberOfServerResponseTestPackets") :
                        defaultConfig.numberOfServerResponseTestPackets;

                serverResponseTestTimeout = (confOptObj.has("serverResponseTestTimeout")) ?
                        confOptObj.getInt("serverResponseTestTimeout") :
                        defaultConfig.serverResponseTestTimeout;

                serverResponseTestPacketDelay = (confOptObj.has("serverResponseTestPacketDelay")) ?
                        confOptObj.getInt("serverResponseTestPacketDelay") :
                        defaultConfig.serverResponseTestPacketDelay;

                minDownloadDelta = (confOptObj.has("downloadMonitorCollectionRate")) ?
                        confOptObj.getInt("downloadMonitorCollectionRate") :
                        defaultConfig.minDownloadDelta;
                minUploadDelta = (confOptObj.has("uploadMonitorCollectionRate")) ?
                        confOptObj.getInt("uploadMonitorCollectionRate") :
                        defaultConfig.minUploadDelta;

            } else {
                // With no "config" section, all fifteen test parameters come from defaultConfig.
                // The result differs from the default only in its conditions and its id.
                throughputTestSize = defaultConfig.throughputTestSize;
                throughputTestDownloadTimeout = defaultConfig.throughputTestDownloadTimeout;
                throughputTestUploadTimeout = defaultConfig.throughputTestUploadTimeout;
                qtServers = defaultConfig.qtServers;
                throughputTestDownloadUrl = defaultConfig.throughputTestDownloadUrl;
                throughputTestUploadUrl = defaultConfig.throughputTestUploadUrl;
                uploadHttpMethod = defaultConfig.uploadHttpMethod;
                serverResponseTestUrl = defaultConfig.serverResponseTestUrl;
                serverResponseTestPacketSize = defaultConfig.serverResponseTestPacketSize;
                numberOfServerResponseTestPackets = defaultConfig.numberOfServerResponseTestPackets;
                serverResponseTestPacketDelay = defaultConfig.serverResponseTestPacketDelay;
                uploadUrlSuffixRange = defaultConfig.uploadUrlSuffixRange;
                minDownloadDelta = defaultConfig.minDownloadDelta;
                minUploadDelta = defaultConfig.minUploadDelta;
                serverResponseTestTimeout = defaultConfig.serverResponseTestTimeout;
            }

            // The argument order has to match the DynamicTest constructor exactly, because many
            // neighbouring parameters share a type and a swap would still build. The three
            // positions after the packet delay are always copied from defaultConfig, so entries
            // cannot change them. In the default made by buildDefaultQoSConfig, those positions
            // hold dltpPostDelay, ultpPostDelay and srPostDelay.
            return new DynamicTest(mccmncFilter,
                    mccFilter,
                    ssidFilter,
                    locfilter,
                    networkTypeFilter,
                    throughputTestSize,
                    throughputTestDownloadTimeout,
                    throughputTestUploadTimeout,
                    tutMinThroughputTestDelta,
                    tutMonthlyQuota,
                    id,
                    qtServers,
                    throughputTestDownloadUrl,
                    throughputTestUploadUrl,
                    uploadHttpMethod,
                    serverResponseTestUrl,
                    serverResponseTestPacketSize,
                    numberOfServerResponseTestPackets,
                    serverResponseTestTimeout,
                    serverResponseTestPacketDelay,
                    defaultConfig.serverResponseTestDelta,
                    defaultConfig.throughputTestDelta,
                    defaultConfig.minResponseDelta,
                    uploadUrlSuffixRange,
                    minDownloadDelta,
                    minUploadDelta);

        } catch (Exception e) {
            // Any failure is turned into null without a log. This includes a null defaultConfig, a
            // filter that is not an array, or an unparsable number. It is the same value returned
            // for an entry whose two sections are both empty, so a caller cannot tell the two
            // cases apart.
            return null;
        }
    }

    /**
     * This function parses diagnostics configuration parameters from a JSON string.
     *
     */
    public static void parseDiagnostics(final String config) {
        try {
            // The whole string has to be a JSON object. Otherwise the JSONException is logged and
            // "diag_0" keeps its previous value, because nothing is written.
            final JSONObject diagnosticsObj = new JSONObject(config);

            Map<String,String> diagnostics = jsonToMap(diagnosticsObj);

            // "reportRawUDP" is the only key read; any other key in the section is ignored.
            final String sendRawLocalUDPSockets = diagnostics.get("reportRawUDP");

            if (sendRawLocalUDPSockets != null) {
                // Boolean.parseBoolean accepts only "true" in any letter case. Text such as "yes",
                // "1" or the "null" that jsonToMap yields for a JSON null all store false.
                final boolean sendRawLocalUDPSocketsBool = Boolean.parseBoolean(sendRawLocalUDPSockets);

                PreferenceStore.setBooleanPreference(SdkState.appContext, "diag_0", sendRawLocalUDPSocketsBool);
            } else {
                // An absent key is written as false. Removing reportRawUDP from the configuration
                // therefore turns the preference off instead of leaving it as it was.
                PreferenceStore.setBooleanPreference(SdkState.appContext, "diag_0", false);
            }
        } catch (JSONException e) {
            Logger.warn(TAG, "JSONException parsing diagnostics config: " + e.getMessage());
        } catch (Exception e) {
            Logger.warn(TAG, "Exception parsing diagnostics config: " + e.getMessage());
        }
    }

    /**
     * Updates the QoS preferences for dynamic test configuration.
     *
     * @param dynamicTestConfig the current dynamic test configuration as a string
     * @param qosTestId the new dynamic test configuration as a string
     */
    public static void updateQoSPreferences(final String dynamicTestConfig, final String qosTestId) {
        // Both strings are reduced to id lists by UtilityFunctions.parseConfigIds.
        // applyConfiguration passes the stored configuration, from
        // AutomationConfig.getDynamicTestConfig(), first and the incoming "dynamic" text second.
        final List<String> inputConfigurationList = UtilityFunctions.parseConfigIds(dynamicTestConfig);
        final List<String> inputIdList = UtilityFunctions.parseConfigIds(qosTestId);

        // List.equals compares order too. The same ids in another order fall through to the last
        // branch, which saves the new text but removes nothing. Two empty lists are equal and
        // return here without any write.
        if (inputIdList.equals(inputConfigurationList)) {
            return;
        }

        // Going from no ids to some saves the incoming text and leaves the preference file alone.
        if (inputIdList.size() > 0 && inputConfigurationList.size() == 0) {
            AutomationConfig.setDynamicTestConfig(qosTestId);
        } else if (inputIdList.size() == 0 && inputConfigurationList.size() > 0) {
            // Going from some ids to none stores the text of Defaults.dynamicTestConfigDefault
            // rather than the incoming string, then empties the QoS test preference file. With no
            // application context, the clearing step is skipped but the default is still stored.
            AutomationConfig.setDynamicTestConfig(Defaults.dynamicTestConfigDefault.toString());

            final Context appContext = SdkState.appContext;
            if (appContext != null) {
                try {
                    final SharedPreferences qosTestPreferences = appContext.getSharedPreferences(QOS_PREFS_KEY, Context.MODE_PRIVATE);
                    final SharedPreferences.Editor qosTestPreferenceEditor = qosTestPreferences.edit();
                    // clear followed by commit removes every key in the file, not only those of
                    // the dropped ids, and writes synchronously. A failure is logged and flagged
                    // through Logger.errorReported without stopping the method.
                    qosTestPreferenceEditor.clear();
                    qosTestPreferenceEditor.commit();
                } catch (Exception e) {
                    Logger.errorReported = true;
                    Logger.error(TAG_QOS, "Error clearing the QOS Test Preferences", e);
                }
            }
        } else if (inputIdList.size() > 0) {
            // Both lists are non-empty and differ. For each old id absent from the new list, its
            // three quota and timing keys are deleted. With old [a, b] and new [b, c], only the
            // keys ending in ":a" are removed, and then the new text is saved.
            for(final String oldId : inputConfigurationList) {
                if (!inputIdList.contains(oldId)) {
                    final Context appContext = SdkState.appContext;
                    final String startTimePreferenceKey = "TestSizeQuotaStartTime:" + oldId;
                    final String lastTestTimePreferenceKey = "TestSizeLastTestTime:" + oldId;
                    final String quotaPreferenceKey = "TestSizeCurrentQuota:" + oldId;

                    try {
                        final SharedPreferences qosTestPreferences = appContext.getSharedPreferences(QOS_PREFS_KEY, Context.MODE_PRIVATE);

                        // Each key is removed only if present, and each removal is committed
                        // through its own editor. If one step throws, the catch skips the
                        // remaining keys of that id, and the loop goes on with the next id.
                        if (qosTestPreferences.contains(startTimePreferenceKey)) {
                            SharedPreferences.Editor preferencesEditor = qosTestPreferences.edit();
                            preferencesEditor.remove(startTimePreferenceKey);
                            preferencesEditor.commit();
                        }
                        if (qosTestPreferences.contains(lastTestTimePreferenceKey)) {
                            SharedPreferences.Editor preferencesEditor = qosTestPreferences.edit();
                            preferencesEditor.remove(lastTestTimePreferenceKey);
                            preferencesEditor.commit();
                        }
                        if (qosTestPreferences.contains(quotaPreferenceKey)) {
                            SharedPreferences.Editor preferencesEditor = qosTestPreferences.edit();
                            preferencesEditor.remove(quotaPreferenceKey);
                            preferencesEditor.commit();
                        }
                    } catch (Exception e) {
                        Logger.errorReported = true;
                        Logger.error(TAG_QOS, "Error removing preferences", e);
                    }
                }
            }
            // The new configuration is saved after the cleanup loop, whether or not any removal
            // failed.
            AutomationConfig.setDynamicTestConfig(qosTestId);
        }
    }

    /**
     * Applies a new update frequency value to the ConfigStore
     * object and reschedules it if necessary.
     *
     * @param meta the meta data map object containing the update frequency value
     * @param store the ConfigStore object to be updated
     * @param reschedule a flag indicating whether to reschedule the next update
     */
    public static void applyUpdateFrequency(final Map<String, String> meta, final ConfigStore store, final boolean reschedule) {
        try {
            // Retrieve the updated update frequency value from the meta data map
            final String newFrequencyString = meta.get("updateFrequency");

            // Validate the retrieved value
            if (newFrequencyString != null && !newFrequencyString.equals("")) {
                // Long.parseLong rejects text such as "1h" or "3600.0" with NumberFormatException.
                // The catch below then stops periodic updates and leaves updateFrequency at its
                // old value.
                final long newFrequency = Long.parseLong(newFrequencyString);

                if (newFrequency == 0L) {
                    // If the update frequency is equal to zero, reset the ConfigStore
                    store.stopPeriodicUpdates();
                    // Zero is a valid instruction here. Updates stop and the frequency is recorded
                    // as 0, unlike the empty-value path, which stops updates without touching the
                    // field.
                    updateFrequency = 0L;
                } else {
                    // Set the new update frequency
                    updateFrequency = newFrequency;

                    // Rescheduling needs both the global Flags.updateAllowed switch and the
                    // caller's reschedule flag. Otherwise only the static value changes, and a
                    // schedule that is already running keeps its old interval.
                    // setUpNATConfiguration passes the negation of serverListOnly as reschedule.
                    if (Flags.updateAllowed && reschedule) {
                        // The running schedule is stopped before its parameters change, so the new
                        // delay and interval apply from a fresh start. With a value of 3600, the
                        // first run waits AutomatedCollection.getTimeUntilNextExport() and
                        // intervalSeconds becomes 3600.
                        store.stopPeriodicUpdates();
                        store.initialDelaySeconds = AutomatedCollection.getTimeUntilNextExport();
                        store.intervalSeconds = newFrequency;

                        // Schedule the next update
                        store.startPeriodicUpdates();
                    }
                }
            } else {
                // Reset the ConfigStore if the new frequency value is not valid
                store.stopPeriodicUpdates();
            }
        } catch (Exception e) {
            // Log any errors and reset the ConfigStore
            Logger.error(TAG, "Parse out meta data  error", e);
            store.stopPeriodicUpdates();
        }
    }

    /**
     * Broadcast an intent to indicate that the NAT (Network Address Translation) configuration
     * has been updated.
     *
     * @param success a boolean indicating whether the NAT configuration was successfully set up.
     */
    public static void broadcastNatState(boolean success) {
        // Create a new intent with the action "NAT_2"
        final Intent intent = new Intent();
        // The action string and the "NAT_3" extra key have to match the receivers that listen for
        // them. The extra carries the success flag as a boolean.
        intent.setAction("NAT_2");
        intent.putExtra("NAT_3", success);
        // LocalBroadcastManager delivers only to receivers registered with it in this process,
        // never to other apps. The manager is obtained from SdkState.appContext.
        LocalBroadcastManager.getInstance(SdkState.appContext).sendBroadcast(intent);
    }

    /**
     * Sets up the NAT configuration from the stored "nat" and "meta" sections and broadcasts the result.
     *
     * @param context a relevant android context
     * @param serverListOnly when false, the next configuration update may be rescheduled.
     * @return always true
     */
    public static boolean setUpNATConfiguration(final Context context, final boolean serverListOnly) {
        // Reads the cached store without any refresh, so this applies whatever configuration the
        // store already holds.
        final ConfigStore store = getConfigStore(context, false, false);

        // Extract the NAT configuration from the config store
        final Map<String, String> meta = getConfigMap(store, "meta");
        // Both sections are read before anything is applied. A section that is missing, empty or
        // unparsable comes back as null, and its step is skipped.
        final Map<String, String> config = getConfigMap(store, "nat");
        final boolean afterUploadRequest = !serverListOnly;

        try {
            // Apply NAT configuration if available
            if (config != null) {
                // parseDefaultConfig reports most failures by returning false, which is ignored
                // here. A RuntimeException it rethrows is caught below, and because both steps
                // share this try, the meta step is skipped as well.
                parseDefaultConfig(config);
            }

            // Update the scheduled time for the next update of the configuration
            if (meta != null) {
                applyUpdateFrequency(meta, store, afterUploadRequest);
            }
        } catch (Exception e) {
            Logger.log(LogLevel.ERROR.low, TAG, "Error in setUpNATConfiguration()", e);
        }

        // The broadcast carries true on every path, even when neither section was found or parsing
        // failed. Receivers learn only that setup has run.
        broadcastNatState(true);

        return true;
    }

    /**
     * Applies the configuration parameters to the SDK.
     *
     * @return boolean value that indicates the success or failure of the method.
     */
    public static boolean applyConfiguration(String connectivityQoSTestDelta, String connectivityVideoTestDelta,
                                             String enableEthernetAsWiFi, String enablePeriodicServerResponseTest,
                                             String enablePeriodicThroughputTest, String enableQoSTestOnConnectivityChange,
                                             String enableThroughputTestOverCellular, String enableServerResponseTestOverCellular,
                                             String enableDltpDiagnosticAWS, String enableUltpDiagnosticAWS,
                                             String enableCollectingWifiScans, String enableCollectingSecondaryCellInfo,
                                             String enableCollectingSCIOnPassive, String secondaryCellTimeDelta,
                                             String collectOnlyRegisteredCells, String allowNullCellIdentifierInserts,
                                             String enableCollectingInformationElements, String informationElementsCount,
                                             String informationElementsByteLimit, String enableCollectingServiceStateWifi,
                                             String enableCollectingServiceStateCellular, String enableCollectingSecondaryCellChangeTrigger,
                                             String exportFrequency, String exportOnCellular, String exportOnWiFi,
                                             String locationUpdateDistance, String locationUpdateTime, String locationPassiveUpdateTime,
                                             String locationBackgroundUpdateTime, String locationRequestType, String minimumLocationAge,
                                             String minimumLocationAccuracy, String minimumHAILLocationAge, String minimumHAILLocationAccuracy,
                                             String useLocationAvailabilityFlag, String useLocationAvailabilityFlagHAIL,
                                             String runTestsOnPassiveLocationUpdate, String locationServerResponseTestDelta,
                                             String locationThroughputTestDelta, String locationTestTimeDelta,
                                             String periodicServerResponseTestFrequency, String periodicServerResponseTestRandomizationFactor,
                                             String periodicThroughputTestFrequency, String periodicThroughputTestRandomizationFactor,
                                             String softFileSizeLimitation, String hardFileSizeLimitation,
                                             String enableAppStandbyBucketDeltaFactor, String inclusiveFavourableAppStandByBucket,
                                             String unfavourableAppStandbyBucketDeltaFactor, String favourableAppStandbyBucketDeltaFactor,
                                             String numberOfServerResponseTestPackets, String serverResponseTestPacketSize,
                                             String serverResponseTestTimeout, String throughputTestDownloadTimeout,
                                             String throughputTestSize, String throughputTestUploadTimeout,
                                             String qosServerRTestUrl, String downloadThroughputTestUrl,
                                             String uploadThroughputTestUrl, String uploadHttpMethod,
                                             JSONArray qtServers, String enablePassiveTest,
                                             String enableQoSTestOnLocationChange, String exportErrorLogsWithData,
                                             JSONArray ssidTestFilter, JSONArray mccmncTestFilter,
                                             JSONArray mccTestFilter, JSONArray locationFilter,
                                             JSONArray networkTypeFilter, String minPassiveTestDelta,
                                             String minResponseTestDelta, String enableThroughputTestOverWifi,
                                             String enableServerResponseTestOverWifi, String serverResponsePacketDelay,
                                             String enableIcmpTestWithServerResponseTest, String enableTracerouteWithServerResponseTest,
                                             String icmpServerTestUrl, String icmpTestCount,
                                             String icmpTestSize, String icmpTestPeriod,
                                             String icmpTestTimeout, String icmpTestArguments,
                                             String icmpTracerouteNodeTimeout, String icmpTracerouteMaxHopCount,
                                             String icmpTracerouteTestPeriod, String icmpTracerouteTestTimeout,
                                             String icmpTracerouteTestCount, String icmpTracerouteFirstHopCellular,
                                             String icmpTracerouteFirstHopWifi, JSONArray icmpTestServers,
                                             String icmpTracerouteIPv4Mask, String icmpTracerouteIPv6Mask,
                                             String icmpTracerouteIPMaskCount, String enableVideoTestOnConnectivityChange,
                                             String enableVideoTestOverWifi, String enableVideoTestOverCellular,
                                             String enablePeriodicVideoTest, String periodicVideoTestFrequency,
                                             String videoStreamErrorLimit,
                                             JSONArray video, JSONArray videoMccTestFilter,
                                             JSONArray videoMccmncTestFilter, JSONArray videoSsidTestFilter,
                                             JSONArray videoNetworkTypeFilter, JSONArray videoLocationFilter,
                                             String dynamic, String dltpPostDelay,
                                             String ultpPostDelay, String srPostDelay,
                                             String minCellularThroughputTestDelta, String minWiFiThroughputTestDelta,
                                             String minVideoCellularTestDelta, String minVideoWiFiTestDelta,
                                             String turnOffBackgroundCollection, String uploadThroughputTestUrlSuffixRange,
                                             String enablePeriodicPassiveTest, String periodicPassiveTestFrequency,
                                             String periodicPassiveTestRandomizationFactor, String fgConnectivityQoSTestDelta,
                                             String fgConnectivityVideoTestDelta, String fgLocationServerResponseTestDelta,
                                             String fgLocationThroughputTestDelta, String fgLocationTestTimeDelta,
                                             String fgMinPassiveTestDelta, String fgMinResponseTestDelta,
                                             String fgMinCellularThroughputTestDelta, String fgMinWiFiThroughputTestDelta,
                                             String fgMinVideoCellularTestDelta, String fgMinVideoWiFiTestDelta,
                                             String downloadMonitorCollectionRate, String uploadMonitorCollectionRate,
                                             String enableHistoricals, String samplingPeriod,
                                             String numberOfEntriesPerTechnology, String timestampRoundToSeconds,
                                             String downloadThroughputRoundToKbps, String transceivedBytesRoundToBytes, String diagnostics) {
        // Applies the arguments in order and writes a setting for each one. A non-null value is
        // parsed and stored, and a null stores a fixed fallback or a Defaults constant, so absent
        // keys reset settings instead of keeping earlier ones. Nothing is validated up front. A
        // value such as "abc" for an integer throws NumberFormatException at its own step, leaving
        // every earlier setting written and every later one unchanged when the catch returns
        // false.
        try {
            if (turnOffBackgroundCollection != null) {
                AutomationConfig.setTurnOffBackgroundCollection(Boolean.parseBoolean(turnOffBackgroundCollection));
            } else {
                AutomationConfig.setTurnOffBackgroundCollection(false);
            }

            // The only argument also checked for an empty string, which falls back to 0. For every
            // other numeric argument an empty string reaches Integer.parseInt and fails the
            // method.
            if (uploadThroughputTestUrlSuffixRange != null && !uploadThroughputTestUrlSuffixRange.isEmpty()) {
                AutomationConfig.setUploadThroughputTestUrlSuffixRange(Integer.parseInt(uploadThroughputTestUrlSuffixRange));
            } else {
                AutomationConfig.setUploadThroughputTestUrlSuffixRange(0);
            }

            if (downloadMonitorCollectionRate != null) {
                AutomationConfig.setDownloadMonitorCollectionRate(Integer.parseInt(downloadMonitorCollectionRate));
            } else {
                AutomationConfig.setDownloadMonitorCollectionRate(0);
            }

            if (uploadMonitorCollectionRate != null) {
                AutomationConfig.setUploadMonitorCollectionRate(Integer.parseInt(uploadMonitorCollectionRate));
            } else {
                AutomationConfig.setUploadMonitorCollectionRate(0);
            }

            if (enableEthernetAsWiFi != null) {
                AutomationConfig.setEthernetAsWifiEnabled(Boolean.parseBoolean(enableEthernetAsWiFi));
            } else {
                AutomationConfig.setEthernetAsWifiEnabled(false);
            }

            if (enablePassiveTest != null) {
                AutomationConfig.setPassiveTestEnabled(Boolean.parseBoolean(enablePassiveTest));
            } else {
                // Some fallbacks come from Defaults constants: passive mode, location-change
                // tests, error log export and the two export network flags. Most of the others are
                // literal values written in place.
                AutomationConfig.setPassiveTestEnabled(Defaults.passiveModeDefault);
            }

            if (enablePeriodicPassiveTest != null) {
                AutomationConfig.setPeriodicPassiveTestEnabled(Boolean.parseBoolean(enablePeriodicPassiveTest));
            } else {
                AutomationConfig.setPeriodicPassiveTestEnabled(false);
            }

            if (periodicPassiveTestFrequency != null) {
                AutomationConfig.setPeriodicPassiveTestFrequency(Integer.parseInt(periodicPassiveTestFrequency));
            } else {
                // The periodic passive test falls back to a frequency of 30 and a randomization
                // factor of 0, both independent of whether the passive test itself is enabled.
                AutomationConfig.setPeriodicPassiveTestFrequency(30);
            }

            if (periodicPassiveTestRandomizationFactor != null) {
                AutomationConfig.setPeriodicPassiveTestRandomizationFactor(Integer.parseInt(periodicPassiveTestRandomizationFactor));
            } else {
                AutomationConfig.setPeriodicPassiveTestRandomizationFactor(0);
            }

            if (enableQoSTestOnLocationChange != null) {
                AutomationConfig.setQoSTestOnLocationChangeEnabled(Boolean.parseBoolean(enableQoSTestOnLocationChange));
            } else {
                AutomationConfig.setQoSTestOnLocationChangeEnabled(Defaults.qosOnLocationChangeDefault);
            }

            if (enablePeriodicServerResponseTest != null) {
                AutomationConfig.setPeriodicServerResponseTestEnabled(Boolean.parseBoolean(enablePeriodicServerResponseTest));
            } else {
                // Periodic server response tests, periodic throughput tests and
                // connectivity-change tests fall back to on when their keys are absent. The
                // network-specific test switches and the diagnostic flags fall back to off.
                AutomationConfig.setPeriodicServerResponseTestEnabled(true);
            }

            if (enablePeriodicThroughputTest != null) {
                AutomationConfig.setPeriodicThroughputTestEnabled(Boolean.parseBoolean(enablePeriodicThroughputTest));
            } else {
                AutomationConfig.setPeriodicThroughputTestEnabled(true);
            }

            if (enableQoSTestOnConnectivityChange != null) {
                AutomationConfig.setQoSTestOnConnectivityChangeEnabled(Boolean.parseBoolean(enableQoSTestOnConnectivityChange));
            } else {
                AutomationConfig.setQoSTestOnConnectivityChangeEnabled(true);
            }

            if (enableThroughputTestOverCellular != null) {
                AutomationConfig.setThroughputTestOverCellularEnabled(Boolean.parseBoolean(enableThroughputTestOverCellular));
            } else {
                AutomationConfig.setThroughputTestOverCellularEnabled(false);
            }

            if (enableServerResponseTestOverCellular != null) {
                AutomationConfig.setServerResponseTestOverCellularEnabled(Boolean.parseBoolean(enableServerResponseTestOverCellular));
            } else {
                AutomationConfig.setServerResponseTestOverCellularEnabled(false);
            }

            if (enableDltpDiagnosticAWS != null) {
                AutomationConfig.setDltpDiagnosticEnabled(Boolean.parseBoolean(enableDltpDiagnosticAWS));
            } else {
                AutomationConfig.setDltpDiagnosticEnabled(false);
            }

            if (enableUltpDiagnosticAWS != null) {
                AutomationConfig.setUltpDiagnosticEnabled(Boolean.parseBoolean(enableUltpDiagnosticAWS));
            } else {
                AutomationConfig.setUltpDiagnosticEnabled(false);
            }

            if (enableThroughputTestOverWifi != null) {
                AutomationConfig.setThroughputTestOverWifiEnabled(Boolean.parseBoolean(enableThroughputTestOverWifi));
            } else {
                AutomationConfig.setThroughputTestOverWifiEnabled(false);
            }

            if (enableServerResponseTestOverWifi != null) {
                AutomationConfig.setServerResponseTestOverWifiEnabled(Boolean.parseBoolean(enableServerResponseTestOverWifi));
            } else {
                AutomationConfig.setServerResponseTestOverWifiEnabled(false);
            }

            if (exportErrorLogsWithData != null) {
                AutomationConfig.setExportErrorLogsWithData(Boolean.parseBoolean(exportErrorLogsWithData));
            } else {
                AutomationConfig.setExportErrorLogsWithData(Defaults.exportLogsWithDataDefault);
            }

            if (enableCollectingWifiScans != null) {
                AutomationConfig.setCollectingWifiScans(Boolean.parseBoolean(enableCollectingWifiScans));
            } else {
                AutomationConfig.setCollectingWifiScans(false);
            }

            if (enableCollectingSecondaryCellInfo != null) {
                AutomationConfig.setCollectingSecondaryCellInfo(Boolean.parseBoolean(enableCollectingSecondaryCellInfo));
            } else {
                // Secondary cell collection and, further down, null cell identifier inserts fall
                // back to true. The other collection switches in this group fall back to false,
                // and the counts and byte limit fall back to 0.
                AutomationConfig.setCollectingSecondaryCellInfo(true);
            }

            if (enableCollectingSCIOnPassive != null) {
                AutomationConfig.setCollectingSCIOnPassive(Boolean.parseBoolean(enableCollectingSCIOnPassive));
            } else {
                AutomationConfig.setCollectingSCIOnPassive(false);
            }

            if (secondaryCellTimeDelta != null) {
                AutomationConfig.setSecondaryCellTimeDelta(Long.parseLong(secondaryCellTimeDelta));
            } else {
                AutomationConfig.setSecondaryCellTimeDelta(0L);
            }

            if (collectOnlyRegisteredCells != null) {
                AutomationConfig.setCollectOnlyRegisteredCells(Boolean.parseBoolean(collectOnlyRegisteredCells));
            } else {
                AutomationConfig.setCollectOnlyRegisteredCells(false);
            }

            if (allowNullCellIdentifierInserts != null) {
                AutomationConfig.setAllowNullCellIdentifierInserts(Boolean.parseBoolean(allowNullCellIdentifierInserts));
            } else {
                AutomationConfig.setAllowNullCellIdentifierInserts(true);
            }

            if (enableCollectingInformationElements != null) {
                AutomationConfig.setCollectingInformationElements(Boolean.parseBoolean(enableCollectingInformationElements));
            } else {
                AutomationConfig.setCollectingInformationElements(false);
            }

            if (informationElementsCount != null) {
                AutomationConfig.setInformationElementsCount(Integer.parseInt(informationElementsCount));
            } else {
                AutomationConfig.setInformationElementsCount(0);
            }

            if (informationElementsByteLimit != null) {
                AutomationConfig.setInformationElementsByteLimit(Integer.parseInt(informationElementsByteLimit));
            } else {
                AutomationConfig.setInformationElementsByteLimit(0);
            }

            if (enableCollectingServiceStateWifi != null) {
                AutomationConfig.setCollectingServiceStateWifi(Boolean.parseBoolean(enableCollectingServiceStateWifi));
            } else {
                AutomationConfig.setCollectingServiceStateWifi(false);
            }

            if (enableCollectingServiceStateCellular != null) {
                AutomationConfig.setCollectingServiceStateCellular(Boolean.parseBoolean(enableCollectingServiceStateCellular));
            } else {
                AutomationConfig.setCollectingServiceStateCellular(false);
            }

            if (enableCollectingSecondaryCellChangeTrigger != null) {
                AutomationConfig.setCollectingSecondaryCellChangeTrigger(Boolean.parseBoolean(enableCollectingSecondaryCellChangeTrigger));
            } else {
                AutomationConfig.setCollectingSecondaryCellChangeTrigger(false);
            }

            // An export frequency of "0" turns periodic export off
            if (exportFrequency != null) {
                // Only the exact text "0" disables periodic export, and any other text enables it
                // before being parsed. When the key is absent, the enabled flag keeps its current
                // value and only the frequency is reset, to 1440.
                if (exportFrequency.equals("0")) {
                    AutomationConfig.setPeriodicExportEnabled(false);
                } else {
                    AutomationConfig.setPeriodicExportEnabled(true);
                }

                AutomationConfig.setExportFrequency(Integer.parseInt(exportFrequency));
            } else {
                AutomationConfig.setExportFrequency(1440);
            }

            if (exportOnCellular != null) {
                AutomationConfig.setExportOnCellular(Boolean.parseBoolean(exportOnCellular));
            } else {
                AutomationConfig.setExportOnCellular(Defaults.exportOnCellularDefault);
            }

            if (exportOnWiFi != null) {
                AutomationConfig.setExportOnWifi(Boolean.parseBoolean(exportOnWiFi));
            } else {
                AutomationConfig.setExportOnWifi(Defaults.exportOnWifiDefault);
            }

            // An empty array, or one whose first element is JSON null, falls back to the default.
            // JSONArray.isNull returns true for an index past the end, so for [] the isNull test
            // decides before length is checked. For ["home"] the converted string list is stored.
            if (ssidTestFilter != null && !ssidTestFilter.isNull(0) && ssidTestFilter.length() != 0) {
                AutomationConfig.setSsidTestFilter(UtilityFunctions.jsonArrayToStrings(ssidTestFilter));
            } else {
                AutomationConfig.setSsidTestFilter(Defaults.ssidFilterDefault);
            }

            if (mccmncTestFilter != null && !mccmncTestFilter.isNull(0) && mccmncTestFilter.length() != 0) {
                AutomationConfig.setMccmncTestFilter(UtilityFunctions.jsonArrayToStrings(mccmncTestFilter));
            } else {
                AutomationConfig.setMccmncTestFilter(Defaults.mccMncFilterDefault);
            }

            if (mccTestFilter != null && !mccTestFilter.isNull(0) && mccTestFilter.length() != 0) {
                AutomationConfig.setMccTestFilter(UtilityFunctions.jsonArrayToStrings(mccTestFilter));
            } else {
                AutomationConfig.setMccTestFilter(Defaults.mccCountryFilterDefault);
            }

            if (networkTypeFilter != null && !networkTypeFilter.isNull(0) && networkTypeFilter.length() != 0) {
                // Network types are stored as strings here. parseQoSConfig and
                // buildDefaultQoSConfig turn them into Integers when they build a DynamicTest.
                AutomationConfig.setNetworkTypeFilter(UtilityFunctions.jsonArrayToStrings(networkTypeFilter));
            } else {
                AutomationConfig.setNetworkTypeFilter(Defaults.typeFilterDefault);
            }

            if (locationFilter != null && !locationFilter.isNull(0) && locationFilter.length() != 0) {
                // Location filters go through parseLocationFilters rather than a plain string
                // conversion. This is the same parsing parseQoSConfig applies to a dynamic entry's
                // "locationFilter".
                AutomationConfig.setLocationFilter(UtilityFunctions.parseLocationFilters(locationFilter));
            } else {
                AutomationConfig.setLocationFilter(Defaults.locationFilterDefault);
            }

            // The minimum passive and response deltas parse as long. The throughput deltas, the
            // connectivity delta and the three post delays below parse as int, and all of them
            // fall back to 0.
            if (minPassiveTestDelta != null) {
                AutomationConfig.setMinPassiveTestDelta(Long.parseLong(minPassiveTestDelta));
            } else {
                AutomationConfig.setMinPassiveTestDelta(0L);
            }

            if (minResponseTestDelta != null) {
                AutomationConfig.setMinResponseTestDelta(Long.parseLong(minResponseTestDelta));
            } else {
                AutomationConfig.setMinResponseTestDelta(0L);
            }

            if (minCellularThroughputTestDelta != null) {
                AutomationConfig.setMinCellularThroughputTestDelta(Integer.parseInt(minCellularThroughputTestDelta));
            } else {
                AutomationConfig.setMinCellularThroughputTestDelta(0);
            }

            if (minWiFiThroughputTestDelta != null) {
                AutomationConfig.setMinWiFiThroughputTestDelta(Integer.parseInt(minWiFiThroughputTestDelta));
            } else {
                AutomationConfig.setMinWiFiThroughputTestDelta(0);
            }

            if (connectivityQoSTestDelta != null) {
                AutomationConfig.setConnectivityQoSTestDelta(Integer.parseInt(connectivityQoSTestDelta));
            } else {
                AutomationConfig.setConnectivityQoSTestDelta(0);
            }

            if (dltpPostDelay != null) {
                AutomationConfig.setDltpPostDelay(Integer.parseInt(dltpPostDelay));
            } else {
                AutomationConfig.setDltpPostDelay(0);
            }

            if (ultpPostDelay != null) {
                AutomationConfig.setUltpPostDelay(Integer.parseInt(ultpPostDelay));
            } else {
                AutomationConfig.setUltpPostDelay(0);
            }

            if (srPostDelay != null) {
                AutomationConfig.setSrPostDelay(Integer.parseInt(srPostDelay));
            } else {
                AutomationConfig.setSrPostDelay(0);
            }

            // Parse out time between throughput tests
            if (periodicThroughputTestFrequency != null) {
                AutomationConfig.setPeriodicThroughputTestFrequency(Integer.parseInt(periodicThroughputTestFrequency));
            } else {
                AutomationConfig.setPeriodicThroughputTestFrequency(300);
            }

            if (periodicThroughputTestRandomizationFactor != null) {
                AutomationConfig.setPeriodicThroughputTestRandomizationFactor(Integer.parseInt(periodicThroughputTestRandomizationFactor));
            } else {
                AutomationConfig.setPeriodicThroughputTestRandomizationFactor(0);
            }

            if (periodicServerResponseTestRandomizationFactor != null) {
                AutomationConfig.setPeriodicServerResponseTestRandomizationFactor(Integer.parseInt(periodicServerResponseTestRandomizationFactor));
            } else {
                AutomationConfig.setPeriodicServerResponseTestRandomizationFactor(0);
            }

            if (periodicServerResponseTestFrequency != null) {
                AutomationConfig.setPeriodicServerResponseTestFrequency(Integer.parseInt(periodicServerResponseTestFrequency));
            } else {
                AutomationConfig.setPeriodicServerResponseTestFrequency(60);
            }

            // LocationUpdateDistance
            if (locationUpdateDistance != null) {
                // Location settings are written to IcmpSettings. Their fallbacks are 30 for the
                // distance and 20, 10 and 900 for the regular, passive and background update
                // times.
                IcmpSettings.setLocationUpdateDistance(Integer.parseInt(locationUpdateDistance));
            } else {
                IcmpSettings.setLocationUpdateDistance(30);
            }
            // LocationUpdateTime
            if (locationUpdateTime != null) {
                IcmpSettings.setLocationUpdateTime(Integer.parseInt(locationUpdateTime));
            } else {
                IcmpSettings.setLocationUpdateTime(20);
            }
            // LocationPassiveUpdateTime
            if (locationPassiveUpdateTime != null) {
                IcmpSettings.setLocationPassiveUpdateTime(Integer.parseInt(locationPassiveUpdateTime));
            } else {
                IcmpSettings.setLocationPassiveUpdateTime(10);
            }
            // LocationBackgroundUpdateTime
            if (locationBackgroundUpdateTime != null) {
                IcmpSettings.setLocationBackgroundUpdateTime(Integer.parseInt(locationBackgroundUpdateTime));
            } else {
                IcmpSettings.setLocationBackgroundUpdateTime(900);
            }
            // LocationRequestType
            if (locationRequestType != null) {
                // The request type is parsed as a plain int. The fallback is the priority of
                // Defaults.locationDefaults.
                IcmpSettings.setLocationType(Integer.parseInt(locationRequestType));
            } else {
                IcmpSettings.setLocationType(Defaults.locationDefaults.getPriority());
            }
            // MinimumLocationAge
            final int minimumLocationAgeValue = (minimumLocationAge != null) ?
                    Integer.parseInt(minimumLocationAge) :
                    0;

            // The minimum age and accuracy for both the regular and the HAIL requests fall back to
            // 0. The next three location flags fall back to false.
            IcmpSettings.setMinimumLocationAge(minimumLocationAgeValue);
            // MinimumLocationAccuracy
            final int minimumLocationAccuracyValue = (minimumLocationAccuracy != null) ?
                    Integer.parseInt(minimumLocationAccuracy) :
                    0;

            IcmpSettings.setMinimumLocationAccuracy(minimumLocationAccuracyValue);
            // HAILMinimumLocationAge
            final int minimumHAILLocationAgeValue = (minimumHAILLocationAge != null) ?
                    Integer.parseInt(minimumHAILLocationAge) :
                    0;

            IcmpSettings.setMinimumHAILLocationAge(minimumHAILLocationAgeValue);
            // HAILMinimumLocationAccuracy
            final int minimumHAILLocationAccuracyValue = (minimumHAILLocationAccuracy != null) ?
                    Integer.parseInt(minimumHAILLocationAccuracy) :
                    0;

            IcmpSettings.setMinimumHAILLocationAccuracy(minimumHAILLocationAccuracyValue);
            // UseLocationAvailabilityFlag
            final boolean useLocationAvailabilityFlagValue = (useLocationAvailabilityFlag != null) ?
                    Boolean.parseBoolean(useLocationAvailabilityFlag) :
                    false;

            IcmpSettings.setUseLocationAvailabilityFlag(useLocationAvailabilityFlagValue);
            // UseLocationAvailabilityFlagHAIL
            final boolean useLocationAvailabilityFlagHAILValue = (useLocationAvailabilityFlagHAIL != null) ?
                    Boolean.parseBoolean(useLocationAvailabilityFlagHAIL) :
                    false;

            IcmpSettings.setUseLocationAvailabilityFlagHAIL(useLocationAvailabilityFlagHAILValue);
            // RunTestsOnPassiveLocationUpdates
            final boolean runTestsOnPassiveLocationUpdateValue = (runTestsOnPassiveLocationUpdate != null) ?
                    Boolean.parseBoolean(runTestsOnPassiveLocationUpdate) :
                    false;

            IcmpSettings.setRunTestsOnPassiveLocationUpdate(runTestsOnPassiveLocationUpdateValue);
            // LocationTestTimeDelta
            final int locationTestTimeDeltaValue = (locationTestTimeDelta != null) ?
                    Integer.parseInt(locationTestTimeDelta) :
                    0;

            IcmpSettings.setLocationTestTimeDelta(locationTestTimeDeltaValue);

            // Parse out the server response test delta
            if (locationServerResponseTestDelta != null) {
                IcmpSettings.setLocationServerResponseTestDelta(Integer.parseInt(locationServerResponseTestDelta));
            } else {
                // Both location-triggered test deltas fall back to 1, not to 0 like most other
                // deltas here.
                IcmpSettings.setLocationServerResponseTestDelta(1);
            }

            // Parse out the Throughput test delta
            if (locationThroughputTestDelta != null) {
                IcmpSettings.setLocationThroughputTestDelta(Integer.parseInt(locationThroughputTestDelta));
            } else {
                IcmpSettings.setLocationThroughputTestDelta(1);
            }

            // Parse out the soft file size limit
            if (softFileSizeLimitation != null) {
                // Both file size limits parse as int, so a limit above Integer.MAX_VALUE fails the
                // method. They reach DatabaseUtils only when the constructor next calls setLimits.
                TimingSettings.setSoftFileSizeLimit(Integer.parseInt(softFileSizeLimitation));
            } else {
                TimingSettings.setSoftFileSizeLimit(Defaults.minSoftLimit);
            }

            // Parse out the hard file size limit
            if (hardFileSizeLimitation != null) {
                TimingSettings.setHardFileSizeLimit(Integer.parseInt(hardFileSizeLimitation));
            } else {
                TimingSettings.setHardFileSizeLimit(Defaults.minHardLimit);
            }

            if (enableAppStandbyBucketDeltaFactor != null) {
                AutomationConfig.setAppStandbyBucketDeltaFactorEnabled(Boolean.parseBoolean(enableAppStandbyBucketDeltaFactor));
            } else {
                AutomationConfig.setAppStandbyBucketDeltaFactorEnabled(false);
            }

            if (inclusiveFavourableAppStandByBucket != null) {
                AutomationConfig.setInclusiveFavourableAppStandbyBucket(Integer.parseInt(inclusiveFavourableAppStandByBucket));
            } else {
                AutomationConfig.setInclusiveFavourableAppStandbyBucket(30);
            }

            if (unfavourableAppStandbyBucketDeltaFactor != null) {
                // Double.valueOf accepts decimal text such as "0.5" and throws
                // NumberFormatException for anything else, ending the method there.
                AutomationConfig.setUnfavourableAppStandbyBucketDeltaFactor(Double.valueOf(unfavourableAppStandbyBucketDeltaFactor));
            } else {
                AutomationConfig.setUnfavourableAppStandbyBucketDeltaFactor(1.0);
            }

            if (favourableAppStandbyBucketDeltaFactor != null) {
                AutomationConfig.setFavourableAppStandbyBucketDeltaFactor(Double.valueOf(favourableAppStandbyBucketDeltaFactor));
            } else {
                AutomationConfig.setFavourableAppStandbyBucketDeltaFactor(1.0);
            }

            // Parse out the number of packets to be sent in a Response test
            if (numberOfServerResponseTestPackets != null)
                TestConfigLogger.logServerResponseTestPackets(Integer.parseInt(numberOfServerResponseTestPackets));
            else
                TestConfigLogger.logServerResponseTestPackets(Defaults.packetCountDefault);

            // Parse out the packet size to be sent in a Response test
            if (serverResponseTestPacketSize != null)
                TestConfigLogger.logServerResponseTestPacketSize(Integer.parseInt(serverResponseTestPacketSize));
            else
                TestConfigLogger.logServerResponseTestPacketSize(Defaults.packetSizeDefault);

            // Parse out the Response Test Timeout
            if (serverResponseTestTimeout != null)
                TestConfigLogger.logServerResponseTestTimeOut(Integer.parseInt(serverResponseTestTimeout));
            else
                TestConfigLogger.logServerResponseTestTimeOut(Defaults.timeoutDefault2);

            // Parse out the Response Test Packet delay
            if (serverResponsePacketDelay != null)
                TestConfigLogger.logServerResponseTestDelay(Integer.parseInt(serverResponsePacketDelay));
            else
                TestConfigLogger.logServerResponseTestDelay(Defaults.packetDelayDefault);

            // Parse out the throughput test download timeout
            if (throughputTestDownloadTimeout != null)
                TestConfigLogger.logThroughputDownloadTimeOut(Integer.parseInt(throughputTestDownloadTimeout));
            else
                TestConfigLogger.logThroughputDownloadTimeOut(Defaults.downloadTimeoutDefault);

            // Parse out the throughput test upload timeout
            if (throughputTestUploadTimeout != null)
                TestConfigLogger.logThroughputUploadTimeOut(Integer.parseInt(throughputTestUploadTimeout));
            else
                TestConfigLogger.logThroughputUploadTimeOut(Defaults.uploadTimeoutDefault);

            // Parse out the throughput test size
            if (throughputTestSize != null)
                TestConfigLogger.logThroughputTestSize(TestSizeProfile.fromCode(Integer.parseInt(throughputTestSize)));
            else
                TestConfigLogger.logThroughputTestSize(Defaults.throughputTestSizeDefault);

            // Setting up Download URL
            if (downloadThroughputTestUrl != null)
                SdkPreferences.setPref(SdkState.getAppContext(), "DownloadURL", downloadThroughputTestUrl);
            else
                SdkPreferences.setPref(SdkState.getAppContext(), "DownloadURL", "https://downloads.example/download/testfile");

            // Setting up Upload URL
            if (uploadThroughputTestUrl != null)
                SdkPreferences.setPref(SdkState.getAppContext(), "UploadURL", uploadThroughputTestUrl);
            else
                SdkPreferences.setPref(SdkState.getAppContext(), "UploadURL", "https://upload.example/uploadfile");

            // Setting up Upload Http Method
            if (uploadHttpMethod != null)
                SdkPreferences.setPref(SdkState.getAppContext(), "tut_test_13", uploadHttpMethod);
            else
                SdkPreferences.setPref(SdkState.getAppContext(), "tut_test_13", "PUT");

            // Setting up Sever Response URL
            if (qosServerRTestUrl != null)
                SdkPreferences.setPref(SdkState.getAppContext(), "ServerResponseURL", qosServerRTestUrl);
            else
                SdkPreferences.setPref(SdkState.getAppContext(), "ServerResponseURL", "qt.example");

            // Setting up QTServers
            JSONObject confQTServers = (qtServers != null) ?
                    new JSONObject().put("qtServers", qtServers) :
                    new JSONObject();

            // The "QTServers" preference always receives an object: {"qtServers":[...]} when
            // servers were given, otherwise {}. buildDefaultQoSConfig reads it back, along with
            // the URL and upload method preferences written just before, using the same fallback
            // texts. A default DynamicTest therefore mirrors what was stored here.
            SdkPreferences.setPref(SdkState.getAppContext(), "QTServers", confQTServers.toString());

            // With no key, ICMP tests alongside server response tests are on and traceroute is
            // off.
            if (enableIcmpTestWithServerResponseTest != null)
                AutomationConfig.setIcmpTestWithServerResponseTestEnabled(Boolean.parseBoolean(enableIcmpTestWithServerResponseTest));
            else AutomationConfig.setIcmpTestWithServerResponseTestEnabled(true);

            if (enableTracerouteWithServerResponseTest != null)
                AutomationConfig.setTracerouteWithServerResponseTestEnabled(Boolean.parseBoolean(enableTracerouteWithServerResponseTest));
            else AutomationConfig.setTracerouteWithServerResponseTestEnabled(false);

            // ICMP fallbacks are a count of 5, a size of 56, a period of 1000, a timeout of 10 and
            // empty extra arguments. Only the timeout parses as long.
            if (icmpServerTestUrl != null)
                AutomationConfig.setIcmpTestUrl(icmpServerTestUrl);
            else AutomationConfig.setIcmpTestUrl("www.google.com");

            if (icmpTestCount != null)
                AutomationConfig.setIcmpTestCount(Integer.parseInt(icmpTestCount));
            else AutomationConfig.setIcmpTestCount(5);

            if (icmpTestSize != null)
                AutomationConfig.setIcmpTestSize(Integer.parseInt(icmpTestSize));
            else AutomationConfig.setIcmpTestSize(56);

            if (icmpTestPeriod != null)
                AutomationConfig.setIcmpTestPeriod(Integer.parseInt(icmpTestPeriod));
            else AutomationConfig.setIcmpTestPeriod(1000);

            if (icmpTestTimeout != null)
                AutomationConfig.setIcmpTimeout(Long.parseLong(icmpTestTimeout));
            else AutomationConfig.setIcmpTimeout(10L);

            if (icmpTestArguments != null)
                AutomationConfig.setIcmpTestArguments(icmpTestArguments);
            else AutomationConfig.setIcmpTestArguments("");

            // Traceroute fallbacks are 5 per node, 30 hops, a period of 200, a test timeout of 60,
            // 3 runs, and a first hop of 1 on both cellular and Wi-Fi.
            if (icmpTracerouteNodeTimeout != null)
                AutomationConfig.setIcmpTracerouteNodeTimeout(Integer.parseInt(icmpTracerouteNodeTimeout));
            else AutomationConfig.setIcmpTracerouteNodeTimeout(5);

            if (icmpTracerouteMaxHopCount != null)
                AutomationConfig.setIcmpTracerouteMaxHopCount(Integer.parseInt(icmpTracerouteMaxHopCount));
            else AutomationConfig.setIcmpTracerouteMaxHopCount(30);

            if (icmpTracerouteTestPeriod != null)
                AutomationConfig.setIcmpTracerouteTestPeriod(Integer.parseInt(icmpTracerouteTestPeriod));
            else AutomationConfig.setIcmpTracerouteTestPeriod(200);

            if (icmpTracerouteTestTimeout != null)
                AutomationConfig.setIcmpTracerouteTestTimeout(Integer.parseInt(icmpTracerouteTestTimeout));
            else AutomationConfig.setIcmpTracerouteTestTimeout(60);

            if (icmpTracerouteTestCount != null)
                AutomationConfig.setIcmpTracerouteTestCount(Integer.parseInt(icmpTracerouteTestCount));
            else AutomationConfig.setIcmpTracerouteTestCount(3);

            if (icmpTracerouteFirstHopCellular != null)
                AutomationConfig.setIcmpTracerouteFirstHopCellular(Integer.parseInt(icmpTracerouteFirstHopCellular));
            else AutomationConfig.setIcmpTracerouteFirstHopCellular(1);

            if (icmpTracerouteFirstHopWifi != null)
                AutomationConfig.setIcmpTracerouteFirstHopWifi(Integer.parseInt(icmpTracerouteFirstHopWifi));
            else AutomationConfig.setIcmpTracerouteFirstHopWifi(1);

            // The server list is stored as its JSON text, or as the empty string when absent. The
            // constructor reads it back through getIcmpTestServers and casts the result to
            // ArrayList.
            if (icmpTestServers != null)
                AutomationConfig.setIcmpTestServers(icmpTestServers.toString());
            else AutomationConfig.setIcmpTestServers("");

            if (icmpTracerouteIPv4Mask != null)
                AutomationConfig.setIcmpTracerouteIPv4Mask(icmpTracerouteIPv4Mask);
            else AutomationConfig.setIcmpTracerouteIPv4Mask("255.255.255.255");

            if (icmpTracerouteIPv6Mask != null)
                AutomationConfig.setIcmpTracerouteIPv6Mask(icmpTracerouteIPv6Mask);
            else AutomationConfig.setIcmpTracerouteIPv6Mask("/128");

            if (icmpTracerouteIPMaskCount != null)
                AutomationConfig.setIcmpTracerouteIPMaskCount(Integer.parseInt(icmpTracerouteIPMaskCount));
            else AutomationConfig.setIcmpTracerouteIPMaskCount(0);

            // Every video test switch falls back to off. The periodic frequency and both minimum
            // video deltas fall back to 86400, the error limit to 10 and the connectivity delta to
            // 0.
            if (enableVideoTestOnConnectivityChange != null)
                AutomationConfig.setVideoTestOnConnectivityChangeEnabled(Boolean.parseBoolean(enableVideoTestOnConnectivityChange));
            else AutomationConfig.setVideoTestOnConnectivityChangeEnabled(false);

            if (enableVideoTestOverWifi != null)
                AutomationConfig.setVideoTestOverWifiEnabled(Boolean.parseBoolean(enableVideoTestOverWifi));
            else AutomationConfig.setVideoTestOverWifiEnabled(false);

            if (enableVideoTestOverCellular != null)
                AutomationConfig.setVideoTestOverCellularEnabled(Boolean.parseBoolean(enableVideoTestOverCellular));
            else AutomationConfig.setVideoTestOverCellularEnabled(false);

            if (enablePeriodicVideoTest != null)
                AutomationConfig.setPeriodicVideoTestEnabled(Boolean.parseBoolean(enablePeriodicVideoTest));
            else AutomationConfig.setPeriodicVideoTestEnabled(false);

            if (periodicVideoTestFrequency != null)
                AutomationConfig.setPeriodicVideoTestFrequency(Integer.parseInt(periodicVideoTestFrequency));
            else AutomationConfig.setPeriodicVideoTestFrequency(86400);

            if (minVideoCellularTestDelta != null)
                AutomationConfig.setMinVideoCellularTestDelta(Integer.parseInt(minVideoCellularTestDelta));
            else AutomationConfig.setMinVideoCellularTestDelta(86400);

            if (minVideoWiFiTestDelta != null)
                AutomationConfig.setMinVideoWiFiTestDelta(Integer.parseInt(minVideoWiFiTestDelta));
            else AutomationConfig.setMinVideoWiFiTestDelta(86400);

            if (connectivityVideoTestDelta != null)
                AutomationConfig.setConnectivityVideoTestDelta(Integer.parseInt(connectivityVideoTestDelta));
            else AutomationConfig.setConnectivityVideoTestDelta(0);

            if (videoStreamErrorLimit != null)
                AutomationConfig.setVideoStreamErrorLimit(Integer.parseInt(videoStreamErrorLimit));
            else AutomationConfig.setVideoStreamErrorLimit(10);

            // Video tests and video filters are stored as JSON text, while the QoS filters above
            // are converted to lists first. The emptiness rule is the same, so [] or a leading
            // null stores the text of the matching Defaults value.
            if (video != null)
                AutomationConfig.setVideoTests(video.toString());
            else AutomationConfig.setVideoTests(Defaults.videoDefault.toString());

            if (videoMccTestFilter != null && !videoMccTestFilter.isNull(0) && videoMccTestFilter.length() != 0)
                AutomationConfig.setVideoMccTestFilter(videoMccTestFilter.toString());
            else AutomationConfig.setVideoMccTestFilter(Defaults.mccCountryFilterDefault.toString());

            if (videoMccmncTestFilter != null && !videoMccmncTestFilter.isNull(0) && videoMccmncTestFilter.length() != 0)
                AutomationConfig.setVideoMccmncTestFilter(videoMccmncTestFilter.toString());
            else AutomationConfig.setVideoMccmncTestFilter(Defaults.mccMncFilterDefault.toString());

            if (videoSsidTestFilter != null && !videoSsidTestFilter.isNull(0) && videoSsidTestFilter.length() != 0)
                AutomationConfig.setVideoSsidTestFilter(videoSsidTestFilter.toString());
            else AutomationConfig.setVideoSsidTestFilter(Defaults.ssidFilterDefault.toString());

            if (videoNetworkTypeFilter != null && !videoNetworkTypeFilter.isNull(0) && videoNetworkTypeFilter.length() != 0)
                AutomationConfig.setVideoNetworkTypeFilter(videoNetworkTypeFilter.toString());
            else AutomationConfig.setVideoNetworkTypeFilter(Defaults.typeFilterDefault.toString());

            if (videoLocationFilter != null && !videoLocationFilter.isNull(0) && videoLocationFilter.length() != 0)
                AutomationConfig.setVideoLocationFilter(videoLocationFilter.toString());
            else AutomationConfig.setVideoLocationFilter(Defaults.videoFilterDefault.toString());

            // When "dynamic" is absent, the stored dynamic test configuration and its preference
            // file are left as they are. When it is present, updateQoSPreferences compares the
            // stored ids with the new ones before anything is saved.
            if (dynamic != null)
                updateQoSPreferences(AutomationConfig.getDynamicTestConfig(), dynamic);

            // Foreground overrides fall back to the background values
            if (fgConnectivityQoSTestDelta != null)
                AutomationConfig.setForegroundConnectivityQoSTestDelta(Integer.parseInt(fgConnectivityQoSTestDelta));
            else
                AutomationConfig.setForegroundConnectivityQoSTestDelta(AutomationConfig.getConnectivityQoSTestDelta());

            // Each fallback reads the background value written earlier in this same call, so these
            // steps must stay after the background setters. With connectivityQoSTestDelta "120"
            // and no foreground override, the foreground value also becomes 120, not the value
            // from an earlier configuration.
            if (fgLocationServerResponseTestDelta != null)
                IcmpSettings.setForegroundLocationServerResponseTestDelta(Integer.parseInt(fgLocationServerResponseTestDelta));
            else
                IcmpSettings.setForegroundLocationServerResponseTestDelta(IcmpSettings.getLocationServerResponseTestDelta());

            if (fgLocationThroughputTestDelta != null)
                IcmpSettings.setForegroundLocationThroughputTestDelta(Integer.parseInt(fgLocationThroughputTestDelta));
            else
                IcmpSettings.setForegroundLocationThroughputTestDelta(IcmpSettings.getLocationThroughputTestDelta());

            if (fgLocationTestTimeDelta != null)
                IcmpSettings.setForegroundLocationTestTimeDelta(Integer.parseInt(fgLocationTestTimeDelta));
            else
                IcmpSettings.setForegroundLocationTestTimeDelta(IcmpSettings.getLocationTestTimeDelta());

            if (fgConnectivityVideoTestDelta != null)
                AutomationConfig.setForegroundConnectivityVideoTestDelta(Integer.parseInt(fgConnectivityVideoTestDelta));
            else
                AutomationConfig.setForegroundConnectivityVideoTestDelta(AutomationConfig.getConnectivityVideoTestDelta());

            if (fgMinPassiveTestDelta != null)
                AutomationConfig.setForegroundMinPassiveTestDelta(Long.parseLong(fgMinPassiveTestDelta));
            else
                AutomationConfig.setForegroundMinPassiveTestDelta(AutomationConfig.getMinPassiveTestDelta());

            if (fgMinResponseTestDelta != null)
                AutomationConfig.setForegroundMinResponseTestDelta(Long.parseLong(fgMinResponseTestDelta));
            else
                AutomationConfig.setForegroundMinResponseTestDelta(AutomationConfig.getMinResponseTestDelta());

            if (fgMinCellularThroughputTestDelta != null)
                AutomationConfig.setForegroundMinCellularThroughputTestDelta(Integer.parseInt(fgMinCellularThroughputTestDelta));
            else
                AutomationConfig.setForegroundMinCellularThroughputTestDelta(AutomationConfig.getMinCellularThroughputTestDelta());

            if (fgMinWiFiThroughputTestDelta != null)
                AutomationConfig.setForegroundMinWiFiThroughputTestDelta(Integer.parseInt(fgMinWiFiThroughputTestDelta));
            else
                AutomationConfig.setForegroundMinWiFiThroughputTestDelta(AutomationConfig.getMinWiFiThroughputTestDelta());

            if (fgMinVideoCellularTestDelta != null)
                AutomationConfig.setForegroundMinVideoCellularTestDelta(Integer.parseInt(fgMinVideoCellularTestDelta));
            else
                AutomationConfig.setForegroundMinVideoCellularTestDelta(AutomationConfig.getMinVideoCellularTestDelta());

            if (fgMinVideoWiFiTestDelta != null)
                AutomationConfig.setForegroundMinVideoWiFiTestDelta(Integer.parseInt(fgMinVideoWiFiTestDelta));
            else
                AutomationConfig.setForegroundMinVideoWiFiTestDelta(AutomationConfig.getMinVideoWiFiTestDelta());

            // Historical collection falls back to off, a sampling period of 30 and 2 entries per
            // technology.
            if (enableHistoricals != null)
                AutomationConfig.setHistoricalsEnabled(Boolean.parseBoolean(enableHistoricals));
            else
                AutomationConfig.setHistoricalsEnabled(false);

            if (samplingPeriod != null)
                AutomationConfig.setHistoricalSamplingPeriod(Integer.parseInt(samplingPeriod));
            else
                AutomationConfig.setHistoricalSamplingPeriod(30);

            if (numberOfEntriesPerTechnology != null)
                AutomationConfig.setHistoricalEntriesPerTechnology(Integer.parseInt(numberOfEntriesPerTechnology));
            else
                AutomationConfig.setHistoricalEntriesPerTechnology(2);

            // Timestamp rounding falls back to 86400 and download throughput rounding to 200. Byte
            // rounding parses as long and falls back to 104857600.
            if (timestampRoundToSeconds != null)
                AutomationConfig.setTimestampRoundToSeconds(Integer.parseInt(timestampRoundToSeconds));
            else
                AutomationConfig.setTimestampRoundToSeconds(86400);

            if (downloadThroughputRoundToKbps != null)
                AutomationConfig.setDownloadThroughputRoundToKbps(Integer.parseInt(downloadThroughputRoundToKbps));
            else
                AutomationConfig.setDownloadThroughputRoundToKbps(200);

            if (transceivedBytesRoundToBytes != null)
                AutomationConfig.setTransceivedBytesRoundToBytes(Long.parseLong(transceivedBytesRoundToBytes));
            else
                AutomationConfig.setTransceivedBytesRoundToBytes(104857600L);

            // Diagnostics run last and catch their own exceptions, so a malformed diagnostics
            // string cannot make this method return false.
            if (diagnostics != null) parseDiagnostics(diagnostics);

            return true;
        } catch (Exception e) {
            // Nothing written before the failing step is rolled back, so after a false result the
            // settings are a mix of new values and old ones.
            Logger.error(TAG, "Input configuration  error   ", e);
            return false;
        }
    }

    /**
     * Transforms a map containing the NAT configuration parameters into individual
     * values, and calls applyConfiguration to apply those values.
     *
     * @return true if the NAT configuration was successfully parsed and applied
     */
    public static boolean parseDefaultConfig(final Map<String, String> config) {

        // Both strings start as null and become "" once inside the try, then the raw default text.
        // The catch blocks can then log that text, or an empty string if the failure came before
        // it was read.
        String defaultConfig = null;
        String updateConfig = null;

        try {
            defaultConfig = "";
            updateConfig = "";

            // Get the default NAT configuration from the config object
            defaultConfig = config.get("default");

            // Without a "default" entry nothing is applied and false is returned. The "dynamic"
            // and "diagnostics" entries are ignored in that case too.
            if (defaultConfig == null) {
                return false;
            }

            updateConfig = defaultConfig;

            // The section is used in two forms: the flat string map supplies scalar values, and
            // this JSONObject supplies the filter arrays, which applyConfiguration needs as
            // JSONArray.
            final JSONObject default_json = new JSONObject(defaultConfig);

            // Extract the top level fields of the default configuration
            final Map<String, String> defaultFields = jsonToMap(default_json);

            // Each scalar is looked up by its JSON key, and an absent key gives null.
            // applyConfiguration then replaces that null with its fallback, so a default section
            // has to repeat every setting it wants to keep.
            final String enableEthernetAsWiFi = defaultFields.get("enableEthernetAsWiFi");
            final String turnOffBackgroundCollection = defaultFields.get("turnOffBackgroundCollection");
            final String enablePeriodicServerResponseTest = defaultFields.get("enablePeriodicServerResponseTest");
            final String periodicServerResponseTestRandomizationFactor = defaultFields.get("periodicServerResponseTestRandomizationFactor");
            final String enablePeriodicThroughputTest = defaultFields.get("enablePeriodicThroughputTest");
            final String periodicThroughputTestRandomizationFactor = defaultFields.get("periodicThroughputTestRandomizationFactor");
            // Read from the key "enableQoSTestOnConnectivityChangeV2", not from a key named like
            // the variable.
            final String enableQoSTestOnConnectivityChange = defaultFields.get("enableQoSTestOnConnectivityChangeV2");
            final String enableQoSTestOnLocationChange = defaultFields.get("enableQoSTestOnLocationChange");
            final String enableThroughputTestOverCellular = defaultFields.get("enableThroughputTestOverCellular");
            final String enableServerResponseTestOverCellular = defaultFields.get("enableServerResponseTestOverCellular");
            final String enableDltpDiagnosticAWS = defaultFields.get("enableDltpDiagnosticAWS");
            final String enableUltpDiagnosticAWS = defaultFields.get("enableUltpDiagnosticAWS");
            final String enableThroughputTestOverWifi = defaultFields.get("enableThroughputTestOverWifi");
            final String enableServerResponseTestOverWifi = defaultFields.get("enableServerResponseTestOverWifi");
            final String enablePassiveTest = defaultFields.get("enablePassiveTest");
            final String enableCollectingWifiScans = defaultFields.get("enableCollectingWifiScans");
            final String enableCollectingSecondaryCellInfo = defaultFields.get("enableCollectingSecondaryCellInfo");
            final String enableCollectingSCIOnPassive = defaultFields.get("enableCollectingSCIOnPassive");
            final String secondaryCellTimeDelta = defaultFields.get("secondaryCellTimeDelta");
            final String enableCollectingInformationElements = defaultFields.get("enableCollectingInformationElements");
            final String informationElementsCount = defaultFields.get("informationElementsCount");
            final String informationElementsByteLimit = defaultFields.get("informationElementsByteLimit");
            final String enableCollectingServiceStateWifi = defaultFields.get("enableCollectingServiceStateWifi");
            final String enableCollectingServiceStateCellular = defaultFields.get("enableCollectingServiceStateCellular");
            final String enableCollectingSecondaryCellChangeTrigger = defaultFields.get("enableCollectingSecondaryCellChangeTrigger");
            final String collectOnlyRegisteredCells = defaultFields.get("collectOnlyRegisteredCells");
            final String allowNullCellIdentifierInserts = defaultFields.get("allowNullCellIdentifierInserts");

            final String exportOnCellular = defaultFields.get("exportOnCellular");
            final String exportOnWiFi = defaultFields.get("exportOnWiFi");
            final String exportFrequency = defaultFields.get("exportFrequency");
            final String exportErrorLogsWithData = defaultFields.get("exportErrorLogsWithData");
            final String enablePeriodicPassiveTest = defaultFields.get("enablePeriodicPassiveTest");
            final String periodicPassiveTestFrequency = defaultFields.get("periodicPassiveTestFrequency");
            final String periodicPassiveTestRandomizationFactor = defaultFields.get("periodicPassiveTestRandomizationFactor");

            // Filters are fetched with getJSONArray, so a filter whose value is not an array
            // throws JSONException. The method then returns false before anything is applied.
            final JSONArray ssidTestFilter = default_json.has("ssidTestFilter") ? default_json.getJSONArray("ssidTestFilter") : null;
            final JSONArray mccmncTestFilter = default_json.has("mccmncTestFilter") ? default_json.getJSONArray("mccmncTestFilter") : null;
            final JSONArray mccTestFilter = default_json.has("mccTestFilter") ? default_json.getJSONArray("mccTestFilter") : null;
            final JSONArray networkTypeFilter = default_json.has("networkTypeFilter") ? default_json.getJSONArray("networkTypeFilter") : null;
            final JSONArray locationFilter = default_json.has("locationFilter") ? default_json.getJSONArray("locationFilter") : null;

            final String locationUpdateDistance = defaultFields.get("locationUpdateDistance");
            final String locationUpdateTime = defaultFields.get("locationUpdateTime");
            final String locationPassiveUpdateTime = defaultFields.get("locationPassiveUpdateTime");
            final String locationBackgroundUpdateTime = defaultFields.get("locationBackgroundUpdateTime");
            final String locationRequestType = defaultFields.get("locationRequestType");
            final String locationServerResponseTestDelta = defaultFields.get("locationServerResponseTestDelta");
            final String locationThroughputTestDelta = defaultFields.get("locationThroughputTestDelta");
            final String minimumLocationAge = defaultFields.get("minimumLocationAge");
            final String minimumLocationAccuracy = defaultFields.get("minimumLocationAccuracy");
            final String minimumHAILLocationAge = defaultFields.get("minimumHAILLocationAge");
            final String minimumHAILLocationAccuracy = defaultFields.get("minimumHAILLocationAccuracy");
            final String useLocationAvailabilityFlag = defaultFields.get("useLocationAvailabilityFlag");
            final String useLocationAvailabilityFlagHAIL = defaultFields.get("useLocationAvailabilityFlagHAIL");
            final String runTestsOnPassiveLocationUpdate = defaultFields.get("runTestsOnPassiveLocationUpdate");
            final String locationTestTimeDelta = defaultFields.get("locationTestTimeDelta");
            final String minPassiveTestDelta = defaultFields.get("minPassiveTestDelta");
            final String minResponseTestDelta = defaultFields.get("minResponseTestDelta");

            final String minCellularThroughputTestDelta = defaultFields.get("minCellularThroughputTestDelta");
            final String minWiFiThroughputTestDelta = defaultFields.get("minWiFiThroughputTestDelta");
            final String connectivityQoSTestDelta = defaultFields.get("connectivityQoSTestDelta");
            final String connectivityVideoTestDelta = defaultFields.get("connectivityVideoTestDelta");
            final String periodicServerResponseTestFrequency = defaultFields.get("periodicServerResponseTestFrequency");
            final String periodicThroughputTestFrequency = defaultFields.get("periodicThroughputTestFrequency");

            final String dltpPostDelay = defaultFields.get("dltpPostDelay");
            final String ultpPostDelay = defaultFields.get("ultpPostDelay");
            final String srPostDelay = defaultFields.get("srPostDelay");

            final String softFileSizeLimitation = defaultFields.get("softFileSizeLimitation");
            final String hardFileSizeLimitation = defaultFields.get("hardFileSizeLimitation");

            final String enableIcmpTestWithServerResponseTest = defaultFields.get("enableIcmpTestWithServerResponseTest");
            final String enableTracerouteWithServerResponseTest = defaultFields.get("enableTracerouteWithServerResponseTest");

            final String enableAppStandbyBucketDeltaFactor = defaultFields.get("enableAppStandbyBucketDeltaFactor");
            final String inclusiveFavourableAppStandByBucket = defaultFields.get("inclusiveFavourableAppStandByBucket");
            final String unfavourableAppStandbyBucketDeltaFactor = defaultFields.get("unfavourableAppStandbyBucketDeltaFactor");
            final String favourableAppStandbyBucketDeltaFactor = defaultFields.get("favourableAppStandbyBucketDeltaFactor");

            final String enableVideoTestOnConnectivityChange = defaultFields.get("enableVideoTestOnConnectivityChange");
            final String enableVideoTestOverWifi = defaultFields.get("enableVideoTestOverWifi");
            final String enableVideoTestOverCellular = defaultFields.get("enableVideoTestOverCellular");
            final String enablePeriodicVideoTest = defaultFields.get("enablePeriodicVideoTest");
            final String periodicVideoTestFrequency = defaultFields.get("periodicVideoTestFrequency");
            final String minVideoCellularTestDelta = defaultFields.get("minVideoCellularTestDelta");
            final String minVideoWiFiTestDelta = defaultFields.get("minVideoWiFiTestDelta");
            final String videoStreamErrorLimit = defaultFields.get("videoStreamErrorLimit");

            final JSONArray videoMccTestFilter = default_json.has("videoMccTestFilter") ? default_json.getJSONArray("videoMccTestFilter") : null;
            final JSONArray videoMccmncTestFilter = default_json.has("videoMccmncTestFilter") ? default_json.getJSONArray("videoMccmncTestFilter") : null;
            final JSONArray videoSsidTestFilter = default_json.has("videoSsidTestFilter") ? default_json.getJSONArray("videoSsidTestFilter") : null;
            final JSONArray videoNetworkTypeFilter = default_json.has("videoNetworkTypeFilter") ? default_json.getJSONArray("videoNetworkTypeFilter") : null;
            // The video location filter comes from "videoTestLocationFilter". The other video
            // filters use keys that match their variable names.
            final JSONArray videoLocationFilter = default_json.has("videoTestLocationFilter") ? default_json.getJSONArray("videoTestLocationFilter") : null;

            final String video = defaultFields.get("video");
            final JSONArray videoConfig;

            // video arrives as JSON text from the flat map and is parsed again here. Text that is
            // not an array makes the whole call return false before any setting is written.
            if (video != null) {
                videoConfig = new JSONArray(video);
            } else {
                videoConfig = null;
            }

            // The "qos" subsection carries the test parameters. When it is absent, every one of
            // them is passed as null and applyConfiguration substitutes its fallbacks.
            final String qosConfig = defaultFields.get("qos");

            final String numberOfServerResponseTestPackets;
            final String serverResponseTestPacketSize;
            final String serverResponseTestTimeout;
            final String throughputTestDownloadTimeout;
            final String throughputTestSize;
            final String throughputTestUploadTimeout;
            final String qosServerRTestUrl;
            final String downloadThroughputTestUrl;
            final String uploadThroughputTestUrl;
            final String uploadHttpMethod;
            final String serverResponsePacketDelay;
            final JSONArray qtServers;

            final String icmpServerTestUrl;
            final String icmpTestCount;
            final String icmpTestSize;
            final String icmpTestPeriod;
            final String icmpTestTimeout;
            final String icmpTestArguments;
            final String icmpTracerouteNodeTimeout;
            final String icmpTracerouteMaxHopCount;
            final String icmpTracerouteTestPeriod;
            final String icmpTracerouteTestTimeout;
            final String icmpTracerouteTestCount;
            final String icmpTracerouteFirstHopCellular;
            final String icmpTracerouteFirstHopWifi;
            final JSONArray icmpTestServers;
            final String icmpTracerouteIPv4Mask;
            final String icmpTracerouteIPv6Mask;
            final String icmpTracerouteIPMaskCount;

            final String uploadThroughputTestUrlSuffixRange;

            final String downloadMonitorCollectionRate;

            final String uploadMonitorCollectionRate;

            if (qosConfig != null) {
                final JSONObject qos_json = new JSONObject(qosConfig);
                final Map<String, String> qosFields = jsonToMap(qos_json);

                numberOfServerResponseTestPackets = qosFields.get("numberOfServerResponseTestPackets");
                serverResponseTestPacketSize = qosFields.get("serverResponseTestPacketSize");
                serverResponseTestTimeout = qosFields.get("serverResponseTestTimeout");
                throughputTestDownloadTimeout = qosFields.get("throughputTestDownloadTimeout");
                throughputTestSize = qosFields.get("throughputTestSize");
                throughputTestUploadTimeout = qosFields.get("throughputTestUploadTimeout");
                qosServerRTestUrl = qosFields.get("qosServerResponseTestUrl");
                downloadThroughputTestUrl = qosFields.get("downloadThroughputTestUrl");
                uploadThroughputTestUrl = qosFields.get("uploadThroughputTestUrl");
                uploadHttpMethod = qosFields.get("uploadHttpMethod");
                serverResponsePacketDelay = qosFields.get("serverResponseTestPacketDelay");

                // qtServers and icmpTestServers are read from the parsed object rather than the
                // flat map, so they are passed on as arrays.
                if (qos_json.has("qtServers")) {
                    qtServers = qos_json.getJSONArray("qtServers");
                } else {
                    qtServers = null;
                }

                icmpServerTestUrl = qosFields.get("icmpTestUrl");
                icmpTestCount = qosFields.get("icmpTestCount");
                icmpTestSize = qosFields.get("icmpTestSize");
                icmpTestPeriod = qosFields.get("icmpTestPeriod");
                // The ICMP timeout comes from the key "icmpTimeout", not "icmpTestTimeout".
                icmpTestTimeout = qosFields.get("icmpTimeout");
                icmpTestArguments = qosFields.get("icmpTestArguments");
                icmpTracerouteNodeTimeout = qosFields.get("icmpTracerouteNodeTimeout");
                icmpTracerouteMaxHopCount = qosFields.get("icmpTracerouteMaxHopCount");
                icmpTracerouteTestPeriod = qosFields.get("icmpTracerouteTestPeriod");
                icmpTracerouteTestTimeout = qosFields.get("icmpTracerouteTestTimeout");
                icmpTracerouteTestCount = qosFields.get("icmpTracerouteTestCount");
                icmpTracerouteFirstHopCellular = qosFields.get("icmpTracerouteFirstHopCellular");
                icmpTracerouteFirstHopWifi = qosFields.get("icmpTracerouteFirstHopWifi");
                icmpTracerouteIPv4Mask = qosFields.get("icmpTracerouteIPv4Mask");
                icmpTracerouteIPv6Mask = qosFields.get("icmpTracerouteIPv6Mask");
                icmpTracerouteIPMaskCount = qosFields.get("icmpTracerouteIPMaskCount");

                if (qos_json.has("icmpTestServers")) {
                    icmpTestServers = qos_json.getJSONArray("icmpTestServers");
                } else {
                    icmpTestServers = null;
                }

                uploadThroughputTestUrlSuffixRange = qosFields.get("uploadThroughputTestUrlSuffixRange");

                downloadMonitorCollectionRate = qosFields.get("downloadMonitorCollectionRate");

                uploadMonitorCollectionRate = qosFields.get("uploadMonitorCollectionRate");

            } else {
                numberOfServerResponseTestPackets = null;
                serverResponseTestPacketSize = null;
                serverResponseTestTimeout = null;
                throughputTestDownloadTimeout = null;
                throughputTestSize = null;
                throughputTestUploadTimeout = null;
                qosServerRTestUrl = null;
                downloadThroughputTestUrl = null;
                uploadThroughputTestUrl = null;
                uploadHttpMethod = null;
                qtServers = null;
                serverResponsePacketDelay = null;
                icmpServerTestUrl = null;
                icmpTestCount = null;
                icmpTestSize = null;
                icmpTestPeriod = null;
                icmpTestTimeout = null;
                icmpTestArguments = null;
                icmpTracerouteNodeTimeout = null;
                icmpTracerouteMaxHopCount = null;
                icmpTracerouteTestPeriod = null;
                icmpTracerouteTestTimeout = null;
                icmpTracerouteTestCount = null;
                icmpTracerouteFirstHopCellular = null;
                icmpTracerouteFirstHopWifi = null;
                icmpTestServers = null;
                icmpTracerouteIPv4Mask = null;
                icmpTracerouteIPv6Mask = null;
                icmpTracerouteIPMaskCount = null;
                uploadThroughputTestUrlSuffixRange = null;
                downloadMonitorCollectionRate = null;
                uploadMonitorCollectionRate = null;
            }

            // "dynamic" is read from the top-level "nat" map, beside "default" rather than inside
            // it. The same holds for "diagnostics", which is read in the call below.
            final String dynamic = config.get("dynamic");

            // Foreground overrides are a nested object whose keys reuse the background names. When
            // the object is absent, every override is null and applyConfiguration copies the
            // background values.
            final String foregroundOverrides = defaultFields.get("foregroundOverrides");

            final String fgConnectivityQoSTestDelta;
            final String fgConnectivityVideoTestDelta;
            final String fgLocationServerResponseTestDelta;
            final String fgLocationThroughputTestDelta;
            final String fgLocationTestTimeDelta;
            final String fgMinPassiveTestDelta;
            final String fgMinResponseTestDelta;
            final String fgMinCellularThroughputTestDelta;
            final String fgMinWiFiThroughputTestDelta;
            final String fgMinVideoCellularTestDelta;
            final String fgMinVideoWiFiTestDelta;

            if (foregroundOverrides != null) {
                final Map<String, String> foreground = jsonToMap(new JSONObject(foregroundOverrides));

                fgConnectivityQoSTestDelta = foreground.get("connectivityQoSTestDelta");
                fgConnectivityVideoTestDelta = foreground.get("connectivityVideoTestDelta");
                fgLocationServerResponseTestDelta = foreground.get("locationServerResponseTestDelta");
                fgLocationThroughputTestDelta = foreground.get("locationThroughputTestDelta");
                fgLocationTestTimeDelta = foreground.get("locationTestTimeDelta");
                fgMinPassiveTestDelta = foreground.get("minPassiveTestDelta");
                fgMinResponseTestDelta = foreground.get("minResponseTestDelta");
                fgMinCellularThroughputTestDelta = foreground.get("minCellularThroughputTestDelta");
                fgMinWiFiThroughputTestDelta = foreground.get("minWiFiThroughputTestDelta");
                fgMinVideoCellularTestDelta = foreground.get("minVideoCellularTestDelta");
                fgMinVideoWiFiTestDelta = foreground.get("minVideoWiFiTestDelta");

            } else {
                fgConnectivityQoSTestDelta = null;
                fgConnectivityVideoTestDelta = null;
                fgLocationServerResponseTestDelta = null;
                fgLocationThroughputTestDelta = null;
                fgLocationTestTimeDelta = null;
                fgMinPassiveTestDelta = null;
                fgMinResponseTestDelta = null;
                fgMinCellularThroughputTestDelta = null;
                fgMinWiFiThroughputTestDelta = null;
                fgMinVideoCellularTestDelta = null;
                fgMinVideoWiFiTestDelta = null;
            }

            final String enableHistoricals = defaultFields.get("enableHistoricals");

            // The historical settings sit in their own nested object, while the enableHistoricals
            // flag sits at the top of the default section. The object's five values, or nulls when
            // it is absent, are passed separately from that flag.
            final String historicalDownloadThroughputAndTransBytesConfig = defaultFields.get("historicalDownloadThroughputAndTransBytesConfig");

            final String samplingPeriod;
            final String numberOfEntriesPerTechnology;
            final String timestampRoundToSeconds;
            final String downloadThroughputRoundToKbps;
            final String transceivedBytesRoundToBytes;

            if (historicalDownloadThroughputAndTransBytesConfig != null) {
                final Map<String, String> historical = jsonToMap(new JSONObject(historicalDownloadThroughputAndTransBytesConfig));

                samplingPeriod = historical.get("samplingPeriod");
                numberOfEntriesPerTechnology = historical.get("numberOfEntriesPerTechnology");
                timestampRoundToSeconds = historical.get("timestampRoundToSeconds");
                downloadThroughputRoundToKbps = historical.get("downloadThroughputRoundToKbps");
                transceivedBytesRoundToBytes = historical.get("transceivedBytesRoundToBytes");
            } else {
                samplingPeriod = null;
                numberOfEntriesPerTechnology = null;
                timestampRoundToSeconds = null;
                downloadThroughputRoundToKbps = null;
                transceivedBytesRoundToBytes = null;
            }

            // This long positional list, mostly of String arguments, has to match the
            // applyConfiguration parameter order exactly. A swapped pair would still build but
            // would store each value under the other setting.
            return applyConfiguration(
                    connectivityQoSTestDelta,
                    connectivityVideoTestDelta,
                    enableEthernetAsWiFi,
                    enablePeriodicServerResponseTest,
                    enablePeriodicThroughputTest,
                    enableQoSTestOnConnectivityChange,
                    enableThroughputTestOverCellular,
                    enableServerResponseTestOverCellular,
                    enableDltpDiagnosticAWS,
                    enableUltpDiagnosticAWS,
                    enableCollectingWifiScans,
                    enableCollectingSecondaryCellInfo,
                    enableCollectingSCIOnPassive,
                    secondaryCellTimeDelta,
                    collectOnlyRegisteredCells,
                    allowNullCellIdentifierInserts,
                    enableCollectingInformationElements,
                    informationElementsCount,
                    informationElementsByteLimit,
                    enableCollectingServiceStateWifi,
                    enableCollectingServiceStateCellular,
                    enableCollectingSecondaryCellChangeTrigger,
                    exportFrequency,
                    exportOnCellular,
                    exportOnWiFi,
                    locationUpdateDistance,
                    locationUpdateTime,
                    locationPassiveUpdateTime,
                    locationBackgroundUpdateTime,
                    locationRequestType,
                    minimumLocationAge,
                    minimumLocationAccuracy,
                    minimumHAILLocationAge,
                    minimumHAILLocationAccuracy,
                    useLocationAvailabilityFlag,
                    useLocationAvailabilityFlagHAIL,
                    runTestsOnPassiveLocationUpdate,
                    locationServerResponseTestDelta,
                    locationThroughputTestDelta,
                    locationTestTimeDelta,
                    periodicServerResponseTestFrequency,
                    periodicServerResponseTestRandomizationFactor,
                    periodicThroughputTestFrequency,
                    periodicThroughputTestRandomizationFactor,
                    softFileSizeLimitation,
                    hardFileSizeLimitation,
                    enableAppStandbyBucketDeltaFactor,
                    inclusiveFavourableAppStandByBucket,
                    unfavourableAppStandbyBucketDeltaFactor,
                    favourableAppStandbyBucketDeltaFactor,
                    numberOfServerResponseTestPackets,
                    serverResponseTestPacketSize,
                    serverResponseTestTimeout,
                    throughputTestDownloadTimeout,
                    throughputTestSize,
                    throughputTestUploadTimeout,
                    qosServerRTestUrl,
                    downloadThroughputTestUrl,
                    uploadThroughputTestUrl,
                    uploadHttpMethod,
                    qtServers,
                    enablePassiveTest,
                    enableQoSTestOnLocationChange,
                    exportErrorLogsWithData,
                    ssidTestFilter,
                    mccmncTestFilter,
                    mccTestFilter,
                    locationFilter,
                    networkTypeFilter,
                    minPassiveTestDelta,
                    minResponseTestDelta,
                    enableThroughputTestOverWifi,
                    enableServerResponseTestOverWifi,
                    serverResponsePacketDelay,
                    enableIcmpTestWithServerResponseTest,
                    enableTracerouteWithServerResponseTest,
                    icmpServerTestUrl,
                    icmpTestCount,
                    icmpTestSize,
                    icmpTestPeriod,
                    icmpTestTimeout,
                    icmpTestArguments,
                    icmpTracerouteNodeTimeout,
                    icmpTracerouteMaxHopCount,
                    icmpTracerouteTestPeriod,
                    icmpTracerouteTestTimeout,
                    icmpTracerouteTestCount,
                    icmpTracerouteFirstHopCellular,
                    icmpTracerouteFirstHopWifi,
                    icmpTestServers,
                    icmpTracerouteIPv4Mask,
                    icmpTracerouteIPv6Mask,
                    icmpTracerouteIPMaskCount,
                    enableVideoTestOnConnectivityChange,
                    enableVideoTestOverWifi,
                    enableVideoTestOverCellular,
                    enablePeriodicVideoTest,
                    periodicVideoTestFrequency,
                    videoStreamErrorLimit,
                    videoConfig,
                    videoMccTestFilter,
                    videoMccmncTestFilter,
                    videoSsidTestFilter,
                    videoNetworkTypeFilter,
                    videoLocationFilter,
                    dynamic,
                    dltpPostDelay,
                    ultpPostDelay,
                    srPostDelay,
                    minCellularThroughputTestDelta,
                    minWiFiThroughputTestDelta,
                    minVideoCellularTestDelta,
                    minVideoWiFiTestDelta,
                    turnOffBackgroundCollection,
                    uploadThroughputTestUrlSuffixRange,
                    enablePeriodicPassiveTest,
                    periodicPassiveTestFrequency,
                    periodicPassiveTestRandomizationFactor,
                    fgConnectivityQoSTestDelta,
                    fgConnectivityVideoTestDelta,
                    fgLocationServerResponseTestDelta,
                    fgLocationThroughputTestDelta,
                    fgLocationTestTimeDelta,
                    fgMinPassiveTestDelta,
                    fgMinResponseTestDelta,
                    fgMinCellularThroughputTestDelta,
                    fgMinWiFiThroughputTestDelta,
                    fgMinVideoCellularTestDelta,
                    fgMinVideoWiFiTestDelta,
                    downloadMonitorCollectionRate,
                    uploadMonitorCollectionRate,
                    enableHistoricals,
                    samplingPeriod,
                    numberOfEntriesPerTechnology,
                    timestampRoundToSeconds,
                    downloadThroughputRoundToKbps,
                    transceivedBytesRoundToBytes,
                    config.get("diagnostics")
            );

        } catch (RuntimeException e) {
            // JSONException is a checked exception, so malformed JSON reaches the second catch and
            // returns false. Only unchecked failures are logged here and rethrown, and
            // setUpNATConfiguration catches them.
            Logger.error(TAG, "Error in parsing configuration in parse:" + updateConfig, e);
            throw e;
        } catch (Exception e) {
            Logger.error(TAG, "Error in parsing configuration" + defaultConfig, e);
            return false;
        }
    }

    /**
     * Gets the configuration string from the SDK configuration storage.
     *
     * @return The configuration string stored in the SDK configuration storage.
     */
    public static String getConfigString() {
        // Returns the store's last signature as ConfigStore holds it. The store is created on
        // first use but never refreshed by this call.
        return getConfigStore(SdkState.appContext, false, false).getLastSignature();
    }

    /**
     * Restarts the SDK so that a newly received configuration takes effect.
     */
    public static void restartSdk() {
        Logger.info(TAG, "RESTART SDK WITH NEW DSC");

        try {
            // The requested flag is reset before startSdk(false) is called. An exception from
            // either step is logged and not passed on to the caller.
            AutomatedCollection.dscProfileRequested = false;
            AutomatedCollection.startSdk(false);
        } catch (Exception e) {
            Logger.error(TAG, "Error: " + e.getMessage(), e);
        }
    }

    /**
     * Builds the default QoS test config from the stored preferences, falling back to the
     * built-in defaults where nothing is stored.
     * @return a DynamicTest object with the default QoS test config.
     */
    public final DynamicTest buildDefaultQoSConfig() {
        // Starts from an empty object, which is kept when the preference is absent, empty or not
        // valid JSON.
        JSONObject qtServers = new JSONObject();
        final String throughputTestServerString = SdkPreferences.getStringPref(SdkState.appContext, null, "QTServers");

        if (throughputTestServerString != null && !throughputTestServerString.equals("")) {
            try {
                qtServers = new JSONObject(throughputTestServerString);
            } catch (Exception e) {
                qtServers = new JSONObject();
            }
        }

        // The download, upload and server response addresses and the upload method fall back to
        // the same texts applyConfiguration writes when its values are absent. A fresh install and
        // a configuration without these keys therefore produce the same defaults.
        String downloadUrl = SdkPreferences.getStringPref(SdkState.appContext, null, "DownloadURL");

        if (downloadUrl == null) {
            downloadUrl = "https://downloads.example/download/testfile";
        }

        String uploadUrl = SdkPreferences.getStringPref(SdkState.appContext, null, "UploadURL");

        if (uploadUrl == null) {
            uploadUrl = "https://upload.example/uploadfile";
        }

        final String storedUploadHttpMethod = SdkPreferences.getStringPref(SdkState.appContext, null, "tut_test_13");
        final String uploadHttpMethod = storedUploadHttpMethod == null ? "PUT" : storedUploadHttpMethod;

        String serverResponseUrl = SdkPreferences.getStringPref(SdkState.appContext, null, "ServerResponseURL");

        if (serverResponseUrl == null) {
            serverResponseUrl = "qt.example";
        }

        // Filters, test size, timeouts and packet settings come from PreferenceStore keys with
        // Defaults fallbacks, and the size is stored as an int code mapped by
        // TestSizeProfile.fromCode. The zeros fill the positions parseQoSConfig uses for the
        // minimum throughput delta and monthly quota, and "default" is the id. The final three int
        // preferences fill the positions that parseQoSConfig uses for the upload suffix range and
        // the two monitor collection rates.
        return new DynamicTest(
                PreferenceStore.getStringList(SdkState.appContext, "TNAT_SDK_AutomationConfiguration.getMCCMNCTestFilter()", Defaults.mccMncFilterDefault),
                PreferenceStore.getStringList(SdkState.appContext, "TNAT_SDK_AutomationConfiguration.getMCCCountryTestFilter()", Defaults.mccCountryFilterDefault),
                PreferenceStore.getStringList(SdkState.appContext, "TNAT_SDK_AutomationConfiguration.getSSIDTestFilter()", Defaults.ssidFilterDefault),
                PreferenceStore.getArrayListPreference(SdkState.appContext, "TNAT_SDK_AutomationConfiguration.getLocationFilter()", Defaults.locationFilterDefault),
                UtilityFunctions.stringListToIntegers(PreferenceStore.getStringList(SdkState.appContext, "TNAT_SDK_AutomationConfiguration.nTYpe", Defaults.typeFilterDefault)),
                TestSizeProfile.fromCode(PreferenceStore.getIntPreference(SdkState.appContext, "TTQoSSDK.getThroughputTestSize()", Defaults.throughputTestSizeDefault.getValue())),
                PreferenceStore.getIntPreference(SdkState.appContext, "TTQoSSDK.getThroughputTestDownloadTimeOut()", Defaults.downloadTimeoutDefault),
                PreferenceStore.getIntPreference(SdkState.appContext, "TTQoSSDK.getThroughputTestUploadTimeOut()", Defaults.uploadTimeoutDefault),
                0,
                0L,
                "default",
                qtServers,
                downloadUrl,
                uploadUrl,
                uploadHttpMethod,
                serverResponseUrl,
                PreferenceStore.getIntPreference(SdkState.appContext, "TTQoSSDK.getServerResponseTestPacketSize()", Defaults.packetSizeDefault),
                PreferenceStore.getIntPreference(SdkState.appContext, "TTQoSSDK.getNumberOfServerResponseTestPackets()", Defaults.packetCountDefault),
                PreferenceStore.getIntPreference(SdkState.appContext, "TTQoSSDK.getServerResponseTestTimeOut()", Defaults.timeoutDefault2),
                PreferenceStore.getIntPreference(SdkState.appContext, "TTQoSSDK.getServerResponseTestDelayBetweenPackets()", Defaults.packetDelayDefault),
                dltpPostDelay,
                ultpPostDelay,
                this.srPostDelay,
                PreferenceStore.getIntPreference(SdkState.appContext, "tut_test_10", 0),
                PreferenceStore.getIntPreference(SdkState.appContext, "tut_test_11", 0),
                PreferenceStore.getIntPreference(SdkState.appContext, "tut_test_12", 0)
        );
    }

    /**
     * Whether a location restriction is set, so identifiers are collected only as it allows.
     */
    public final boolean isLocationRestricted() {
        // Any non-null value counts, including an empty string. The value was read from
        // QoSSettings once, when this instance was built.
        return locationRestriction != null;
    }

    /**
     * Checks if the data collection is currently paused
     *
     * @return Whether the data collection is paused or not
     */
    public final boolean isCollectionPaused() {
        // With an application context, the accuracy flag captured at construction decides. Without
        // one, location is treated as enabled.
        final boolean locationEnabled;
        if (SdkState.appContext != null) {
            locationEnabled = locationAccuracyLimit;
        } else {
            locationEnabled = true;
        }

        // state 1 pauses only without the location flag, state 3 always pauses
        if (connectionState == 1) {
            // For connectionState 1, this returns true when a context exists and
            // locationAccuracyLimit is false. With that flag true, or with no context, it returns
            // false. Any state other than 1 and 3 returns false.
            return !locationEnabled;
        } else return connectionState == 3;
    }
}
