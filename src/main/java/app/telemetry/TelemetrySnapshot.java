package app.telemetry;

/**
 * One sample of the device's state, as TelemetryMapper flattens it into one record: the versions and
 * report config it was taken under, and the groups of telephony, Wi-Fi, cell, SIM, battery, screen,
 * traffic, location, connection and storage state it was taken with. A group or value that was not
 * read is null.
 */
public final class TelemetrySnapshot {
    public Long id;
    public Long time;
    public String name;
    public Integer androidSdk;
    public String androidVersion;
    public Long appVersionCode;
    public String dcVersionCode;
    public Integer dbVersionCode;
    public Integer reportConfigRevision;
    public Integer reportConfigId;
    public String configHash;
    public String cohortId;
    public Integer networkConnectionType;
    public String cellsInfo;
    public String experimental;
    public Long elapsedRealTime;
    public Integer audioMode;
    public Boolean isConnected;

    public DataSettings dataSettings;
    public ServiceStateInfo serviceState;
    public Permissions permissionState;
    public LocationSettings locationSettings;
    public SubscriptionDetails subscriptionInfo;
    public TelephonyInfo telephonyInfo;
    public AppStandbyState appStandbyState;
    public WifiState wifiState;
    public DhcpState dhcpState;
    public GsmCell gsmCellInfo;
    public LteCell lteCellInfo;
    public CdmaCellInfo cdmaCellInfo;
    public WcdmaCell wcdmaCellInfo;
    public SimInfo simInfo;
    public ScreenState screenState;
    public EsimInfo esimInfo;
    public SignalStrengthInfo signalStrength;
    public DisplayInfo displayInfo;
    public PublicIpInfo publicIpInfo;
    public DataTrafficStats dataTrafficStats;
    public PhysicalChannelConfig physicalChannelConfig;
    public NetworkCapabilities2 networkCapabilities;
    public BatteryInfo batteryInfo;
    public LightSensorInfo lightSensorInfo;
    public DeviceLocation deviceLocation;
    public DeviceConnection connectionInfo;
    public DeviceInfoCoreResult storageInfo;

    /** The device's mobile-data settings. */
    public static final class DataSettings {
        public Integer preferredNetworkMode;
        public Boolean dataEnabled;
        public Boolean adaptiveConnectivityEnabled;
        public Boolean airplaneModeOn;
        public Boolean tethering;
    }

    /** The voice/data service state as last reported. */
    public static final class ServiceStateInfo {
        public String operatorAlphaLong;
        public String operatorNumeric;
        public Integer state;
        public String stringValue;
        public String cellBandwidths;
        public Long updateTime;
        public String networkRegistrationInfo;
        public Boolean usingCarrierAggregation;
        public Boolean isManual;
        public Boolean roaming;
    }

    /** Whether each phone and location permission is held. */
    public static final class Permissions {
        public Boolean readPhoneState;
        public Boolean readBasicPhoneState;
        public Boolean accessFineLocation;
        public Boolean accessCoarseLocation;
        public Boolean accessBackgroundLocation;
    }

    /** Whether location is enabled on the device. */
    public static final class LocationSettings {
        public Boolean enabled;
    }

    /** The active subscription (SIM) and its roles. */
    public static final class SubscriptionDetails {
        public Integer activeCount;
        public String carrierName;
        public Integer dataRoaming;
        public String displayName;
        public Integer id;
        public String mccMncList;
        public String networkId;
        public Integer slotIndex;
        public Integer cardId;
        public Integer activeDataId;
        public Boolean isDataSim;
        public Boolean isDefaultSim;
        public Boolean isSmsSim;
        public Boolean isVoiceSim;
        public Boolean isEmbedded;
    }

    /** The telephony manager's state for the data SIM. */
    public static final class TelephonyInfo {
        public Integer callState;
        public Integer dataActivity;
        public Integer dataState;
        public String networkId;
        public String networkIdSim;
        public String networkName;
        public String networkNameSim;
        public Integer networkType;
        public Integer voiceNetworkType;
        public Integer activeModemCount;
        public Integer supportedModemCount;
        public String dataDisabledReasons;
        public String equivalentHomePlmns;
        public Integer restrictBackgroundStatus;
        public String dnsServers;
        public String premiumCapabilities;
        public Boolean networkRoaming;
        public Boolean slicingSupported;
        public Boolean dataCapable;
        public Boolean dataConnectionAllowed;
        public Boolean activeNetworkMetered;
        public Boolean mobileDataEnabledByUser;
    }

    /** The app's standby and power state. */
    public static final class AppStandbyState {
        public Integer standbyBucket;
        public Boolean appInactive;
        public Boolean foregroundAppProcess;
        public Boolean deviceIdle;
        public Boolean powerSaveMode;
        public Boolean ignoringBatteryOptimizations;
    }

    /** The connected Wi-Fi network and its last scan. */
    public static final class WifiState {
        public String bssid;
        public Integer frequency;
        public String ssid;
        public Integer linkSpeed;
        public Integer rssi;
        public Integer ipAddress;
        public String supplicantState;
        public String capabilities;
        public Integer centerFreq0;
        public Integer centerFreq1;
        public Integer channelWidth;
        public Integer fq;
        public Integer level;
        public String operatorName;
        public String venueName;
        public Long scanAge;
        public Integer standard;
        public Integer subscriptionId;
        public Integer txLinkSpeedMbps;
        public Integer rxLinkSpeedMbps;
        public String provisionerCarrierName;
        public Integer currentSecurityType;
        public String infoString;
        public Long obtainingIpAddressDuration;
        public Long authenticationDuration;
        public String lastBssid;
        public Long lastBssidTimestamp;
        public Boolean hiddenSsid;
        public Boolean is80211mcResponder;
        public Boolean passpoint;
        public Boolean wifiOn;
    }

    /** The DHCP lease of the Wi-Fi connection. */
    public static final class DhcpState {
        public Integer dns1;
        public Integer dns2;
        public Integer gateway;
        public Integer ipAddress;
        public Integer leaseDuration;
        public Integer netmask;
        public Integer serverAddress;
    }

    /** The serving GSM cell. */
    public static final class GsmCell {
        public Integer cid;
        public Integer lac;
        public Integer mcc;
        public Integer mnc;
        public Integer arfcn;
        public Integer bsic;
        public Integer asu;
        public Integer dbm;
        public Integer level;
    }

    /** The serving LTE cell. */
    public static final class LteCell {
        public Integer ci;
        public Integer pci;
        public Integer tac;
        public Integer mcc;
        public Integer mnc;
        public Integer earfcn;
        public Integer asu;
        public Integer rsrq;
        public Integer rssnr;
        public Integer dbm;
        public Integer level;
        public Integer timingAdvance;
        public Integer connectionStatus;
    }

    /** The serving CDMA cell. */
    public static final class CdmaCellInfo {
        public Integer basestationId;
        public Integer systemId;
        public Integer networkId;
        public Integer latitude;
        public Integer longitude;
        public Integer asu;
        public Integer dbm;
        public Integer ecio;
        public Integer level;
        public Integer evdoDbm;
        public Integer evdoEcio;
        public Integer evdoLevel;
        public Integer evdoSnr;
    }

    /** The serving WCDMA cell. */
    public static final class WcdmaCell {
        public Integer cid;
        public Integer lac;
        public Integer mcc;
        public Integer mnc;
        public Integer psc;
        public Integer uarfcn;
        public Integer asu;
        public Integer dbm;
        public Integer level;
    }

    /** The SIM card and its carrier. */
    public static final class SimInfo {
        public Integer carrierId;
        public String carrierName;
        public Integer specificCarrierId;
        public String specificCarrierName;
        public Integer state;
        public String groupIdLevel1;
        public String accessPointName;
    }

    /** Whether the screen is on and locked. */
    public static final class ScreenState {
        public Boolean screenOn;
        public Boolean screenLocked;
    }

    /** The eUICC of the device. */
    public static final class EsimInfo {
        public String osVersion;
        public Integer cardIdForDefaultEuicc;
        public Boolean enabled;
    }

    /** The last signal strength reported. */
    public static final class SignalStrengthInfo {
        public Integer gsmSignalStrength;
        public Integer gsmBitErrorRate;
        public Integer cdmaDbm;
        public Integer cdmaEcio;
        public Integer evdoDbm;
        public Integer evdoEcio;
        public Integer evdoSnr;
        public String signalStrengthString;
        public Long time;
    }

    /** The telephony display info (network type and its 5G override). */
    public static final class DisplayInfo {
        public Integer networkType;
        public Integer overrideNetworkType;
        public Long updateTime;
    }

    /** The last public IP addresses seen. */
    public static final class PublicIpInfo {
        public String lastIp;
        public Long lastIpTimestamp;
        public String lastIps;
    }

    /** Traffic counters, per interval (delta) and since boot (tot). */
    public static final class DataTrafficStats {
        public Long deltaTxBytesWifi;
        public Long deltaRxBytesWifi;
        public Long deltaTxBytesCell;
        public Long deltaRxBytesCell;
        public Long deltaInterval;
        public Long deltaTxDropsWifi;
        public Long deltaTxPacketsWifi;
        public Long deltaTxDropsCell;
        public Long deltaTxPacketsCell;
        public Long deltaRxDropsWifi;
        public Long deltaRxPacketsWifi;
        public Long deltaRxDropsCell;
        public Long deltaRxPacketsCell;
        public Long totTxDropsWifi;
        public Long totTxPacketsWifi;
        public Long totTxDropsCell;
        public Long totTxPacketsCell;
        public Long totRxDropsWifi;
        public Long totRxPacketsWifi;
        public Long totRxDropsCell;
        public Long totRxPacketsCell;
        public Long totRxBytesCell;
        public Long totRxBytesWifi;
        public Long totTxBytesCell;
        public Long totTxBytesWifi;
    }

    /** The physical channel configuration as reported. */
    public static final class PhysicalChannelConfig {
        public String configString;
        public Long timestamp;
    }

    /** The active network's capabilities. */
    public static final class NetworkCapabilities2 {
        public Integer upstreamBandwidthKbps;
        public Integer downstreamBandwidthKbps;
        public String capabilities;
        public Boolean captivePortal;
        public Boolean cbsAvailable;
        public Boolean dunAvailable;
        public Boolean eimsAvailable;
        public Boolean foregroundApps;
        public Boolean fotaAvailable;
        public Boolean iaAvailable;
        public Boolean imsAvailable;
        public Boolean internetAvailable;
        public Boolean mmsAvailable;
        public Boolean rcsAvailable;
        public Boolean suplAvailable;
        public Boolean wifiP2pAvailable;
        public Boolean xcapAvailable;
        public Boolean notCongested;
        public Boolean notMetered;
        public Boolean notRestricted;
        public Boolean notRoaming;
        public Boolean notSuspended;
        public Boolean notVpn;
        public Boolean trusted;
        public Boolean validated;
        public Boolean transportBluetooth;
        public Boolean transportCellular;
        public Boolean transportEthernet;
        public Boolean transportLowpan;
        public Boolean transportVpn;
        public Boolean transportWifi;
        public Boolean transportWifiAware;
        public Boolean networkEnterprise;
        public Boolean connectedToHeadUnit;
    }

    /** The battery state. */
    public static final class BatteryInfo {
        public Integer level;
        public Integer scale;
        public Integer health;
        public Integer plugged;
        public Integer status;
        public String technology;
        public Integer temperature;
        public Integer voltage;
        public Long currentAverage;
        public Long currentNow;
        public Long chargeCounter;
        public Long energyCounter;
        public Integer cycleCount;
        public Boolean present;
    }

    /** The last light sensor reading. */
    public static final class LightSensorInfo {
        public Float value;
        public Integer accuracy;
    }
}
