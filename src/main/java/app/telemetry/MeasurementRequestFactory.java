/*
 * Gathers device, SIM, app, permission, location, screen, storage and agent details into one
 * DeviceInstallationInfo snapshot. The constructor stores the injected providers and resolves the
 * active SIM once through findActiveSim, so every buildRequest call reads that same telephony
 * state. buildRequest queries each source in turn and maps missing or unset values to null,
 * "Unknown" or an empty string. It passes the results positionally to the DeviceInstallationInfo
 * constructor. It also lazily caches the package name and the Play services version on the shared
 * DeviceInfo object.
 */
package app.telemetry;

import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import androidx.core.content.pm.PackageInfoCompat;

public final class MeasurementRequestFactory {
    public final DeviceBuildInfo deviceInfo;
    public final DeviceInfo appInfo;
    public final ElapsedClock clock;
    public final DeviceIdProvider sessionIdProvider;
    public final SettingsStore settingsProvider;
    public final CachedSdkConfig networkInfoProvider;
    public final NetworkStateSource connectivityInfo;
    public final SessionController locationProvider;
    public final int serverIndex;
    public final MemoryMonitor uptimeProvider;
    public final StorageStats throughputProvider;
    public final AgentProvider agentProvider;
    public final ScreenSizeProvider cellInfo;
    public final TelephonyState telephony;

    public MeasurementRequestFactory(DeviceBuildInfo deviceBuildInfo, SimInfoProvider simInfoProvider, DeviceInfo deviceInfo, ElapsedClock elapsedClock, DeviceIdProvider deviceIdProvider, SettingsStore settingsStore, CachedSdkConfig cachedSdkConfig, NetworkStateSource networkStateSource, SessionController sessionController, int serverIndex, MemoryMonitor memoryMonitor, StorageStats storageStats, AgentProvider defaultAgentProvider, ScreenSizeProvider screenSizeProvider) {
        this.deviceInfo = deviceBuildInfo;
        this.appInfo = deviceInfo;
        this.clock = elapsedClock;
        this.sessionIdProvider = deviceIdProvider;
        this.settingsProvider = settingsStore;
        this.networkInfoProvider = cachedSdkConfig;
        this.connectivityInfo = networkStateSource;
        this.locationProvider = sessionController;
        this.serverIndex = serverIndex;
        this.uptimeProvider = memoryMonitor;
        this.throughputProvider = storageStats;
        this.agentProvider = defaultAgentProvider;
        this.cellInfo = screenSizeProvider;
        // buildRequest reuses this one TelephonyState for every SIM and operator field instead of
        // looking up the active SIM again.
        this.telephony = simInfoProvider.findActiveSim();
    }

    public final DeviceInstallationInfo buildRequest() {
        boolean hasPhoneStatePermission = this.connectivityInfo.hasPhoneStatePermission();
        boolean hasReadBasicPhoneStatePermission = this.connectivityInfo.hasReadBasicPhoneStatePermission();
        boolean hasFineLocationPermission = this.connectivityInfo.hasFineLocationPermission();
        boolean hasCoarseLocationPermission = this.connectivityInfo.hasCoarseLocationPermission();
        boolean hasBackgroundLocationPermission = this.connectivityInfo.hasBackgroundLocationPermission();
        // These three flags only record whether the settings store holds each key, not what the
        // stored value is.
        boolean hasCoreConfig = this.settingsProvider.hasKey("core");
        boolean hasSpeedsConfig = this.settingsProvider.hasKey("speeds");
        boolean hasSpeedsWifiConfig = this.settingsProvider.hasKey("speeds_wifi");
        // The server index is turned into text by the telephony state's formatter rather than by
        // String.valueOf.
        String formattedIndex = this.telephony.formatter.format(this.serverIndex);
        // getState is called separately for each check and coordinate. Both coordinates become
        // null when hasLocation is false, so an absent location is never sent as 0.0.
        Double latitude = this.locationProvider.getState().hasLocation() ? Double.valueOf(this.locationProvider.getState().latitude) : null;
        Double longitude = this.locationProvider.getState().hasLocation() ? Double.valueOf(this.locationProvider.getState().longitude) : null;
        // Non-positive screen sizes become null. For example, a width of 0 is sent as null, while
        // 1080 is sent as 1080.
        Integer screenWidth = this.cellInfo.getScreenWidth() > 0 ? Integer.valueOf(this.cellInfo.getScreenWidth()) : null;
        Integer screenHeight = this.cellInfo.getScreenHeight() > 0 ? Integer.valueOf(this.cellInfo.getScreenHeight()) : null;
        String str = Build.MODEL;
        this.deviceInfo.readManufacturer();
        String simOperator = this.telephony.getSimOperator();
        String installTime = String.valueOf(this.appInfo.getInstallTime());
        TelephonyManager telephonyManager = this.telephony.telephonyManager;
        String phoneType;
        // With no TelephonyManager the phone type is "Unknown". The four known constants map to
        // names, and any other code is sent as its decimal number.
        if (telephonyManager == null) {
            phoneType = "Unknown";
        } else {
            switch (telephonyManager.getPhoneType()) {
                case TelephonyManager.PHONE_TYPE_NONE:
                    phoneType = "None";
                    break;
                case TelephonyManager.PHONE_TYPE_GSM:
                    phoneType = "GSM";
                    break;
                case TelephonyManager.PHONE_TYPE_CDMA:
                    phoneType = "CDMA";
                    break;
                case TelephonyManager.PHONE_TYPE_SIP:
                    phoneType = "SIP";
                    break;
                default:
                    phoneType = String.valueOf(this.telephony.telephonyManager.getPhoneType());
                    break;
            }
        }
        String simOperatorName = this.telephony.getSimOperatorName();
        String networkOperator = this.telephony.getNetworkOperator();
        String timestamp = String.valueOf(System.currentTimeMillis());
        SdkConfig sdkConfig = this.networkInfoProvider.getConfig();
        String configVersion;
        // A missing config and a config with a null version both yield an empty string, so this
        // field is never null.
        if (sdkConfig == null || (configVersion = sdkConfig.configVersion) == null) {
            configVersion = "";
        }
        String deviceId = this.sessionIdProvider.getDeviceId();
        String simCountryIso = this.telephony.getSimCountryIso();
        String defaultsId = String.valueOf(this.settingsProvider.getDefaults().id);
        DeviceInfo appInfo = this.appInfo;
        // The package name is cached on the shared DeviceInfo. It is looked up from the Context
        // only while it is null or blank, and later calls reuse it.
        if (Strings.Checks.isNullOrBlank(appInfo.packageName)) {
            appInfo.packageName = appInfo.context.getPackageName();
        }
        String packageName = appInfo.packageName;
        String sdkLevel = String.valueOf(this.appInfo.getSdkLevel());
        // -1 marks the Play services version as not yet looked up. A failed lookup leaves it at
        // -1, so on a device without that package the lookup runs again on every call.
        if (appInfo.playServicesVersion == -1L) {
            long version = -1L;
            try {
                version = PackageInfoCompat.getLongVersionCode(appInfo.context.getPackageManager().getPackageInfo("com.google.android.gms", 0));
            } catch (PackageManager.NameNotFoundException e) {
                // Google Play services not installed; the version stays -1
            }
            appInfo.playServicesVersion = version;
        }
        // The cast keeps only the low 32 bits of the long version code.
        int playServicesVersion = (int) appInfo.playServicesVersion;
        TelephonyManager operatorManager = this.telephony.telephonyManager;
        // The network operator name is read directly from the TelephonyManager and is null when
        // there is none.
        String networkOperatorName = operatorManager != null ? operatorManager.getNetworkOperatorName() : null;
        String networkCountryIso = this.telephony.getNetworkCountryIso();
        Integer simCarrierId = this.telephony.getSimCarrierId();
        String socManufacturer = this.deviceInfo.getSocManufacturer();
        String socModel = this.deviceInfo.getSocModel();
        String sku = this.deviceInfo.getSku();
        String odmSku = this.deviceInfo.getOdmSku();
        String tags = Build.TAGS;
        Long totalMemory = this.uptimeProvider.getTotalMemory();
        // The data directory size is computed through StorageStats with a StorageSizeSupplier, and
        // the result is passed through the logger's runSafely.
        Long dataDirectorySize = this.throughputProvider.logger.runSafely(this.throughputProvider.getDataDirectorySize(new StorageSizeSupplier(this.throughputProvider)));
        String agentName = this.agentProvider.getAgentName();
        String agentVersion = this.agentProvider.getAgentVersion();
        // Comes from the JVM http.agent system property and is null when that property is unset.
        String userAgent = System.getProperty("http.agent");
        this.deviceInfo.readHardware();
        // Argument order must match the DeviceInstallationInfo constructor exactly. Many
        // neighbouring parameters share the type String or boolean, so a swap would still compile.
        DeviceInstallationInfo info = new DeviceInstallationInfo(simOperator, installTime,
                phoneType, simOperatorName,
                networkOperator, timestamp, configVersion,
                deviceId,
                simCountryIso, defaultsId,
                packageName, sdkLevel,
                hasPhoneStatePermission, hasReadBasicPhoneStatePermission, hasFineLocationPermission, hasCoarseLocationPermission, hasBackgroundLocationPermission, hasCoreConfig, hasSpeedsConfig, hasSpeedsWifiConfig, formattedIndex,
                playServicesVersion, latitude, longitude,
                networkOperatorName, networkCountryIso,
                simCarrierId, socManufacturer, socModel, sku, odmSku,
                tags, totalMemory,
                dataDirectorySize,
                agentName, agentVersion, userAgent,
                screenWidth, screenHeight
        );
        return info;
    }
}
