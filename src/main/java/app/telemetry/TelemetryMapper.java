/*
 * Flattens one TelemetrySnapshot into a single flat String-to-Object map whose upper-case keys
 * name each reading, for storage or transport by the caller. convert walks the snapshot group by
 * group (settings, service state, permissions, location, subscription, telephony, standby, Wi-Fi,
 * DHCP, cell and sensor data) and writes into one HashMap it creates per call; the public process
 * helpers take that same map and add the keys for one sub-object each. Most values are copied as
 * is, while nullable Boolean flags become 1 or 0 and are left out when null. The only state kept
 * between calls is the injected boolean converter, which only the permission block uses.
 */
package app.telemetry;

import java.util.HashMap;
import java.util.Map;

import app.telemetry.TelemetrySnapshot.BatteryInfo;
import app.telemetry.TelemetrySnapshot.CdmaCellInfo;
import app.telemetry.TelemetrySnapshot.DataTrafficStats;
import app.telemetry.TelemetrySnapshot.DisplayInfo;
import app.telemetry.TelemetrySnapshot.EsimInfo;
import app.telemetry.TelemetrySnapshot.LightSensorInfo;
import app.telemetry.TelemetrySnapshot.NetworkCapabilities2;
import app.telemetry.TelemetrySnapshot.PhysicalChannelConfig;
import app.telemetry.TelemetrySnapshot.PublicIpInfo;
import app.telemetry.TelemetrySnapshot.ScreenState;
import app.telemetry.TelemetrySnapshot.SignalStrengthInfo;
import app.telemetry.TelemetrySnapshot.SimInfo;

/**
 * Stateless apart from its injected converter, so one instance can serve many conversions; each
 * call to convert builds and returns a fresh map and does not keep it. The helpers are public and
 * final, so a caller holding its own HashMap can also fill a subset of keys by calling them
 * directly.
 */
public final class TelemetryMapper implements Converter<TelemetrySnapshot, Map<String, Object>> {
    /**
     * Turns the permission flags into the integers stored under the PM_ keys. It is read only in
     * convert's permission block; every other flag in this class is turned into 1 or 0 inline,
     * without this converter.
     */
    public final Converter<? super Boolean, Integer> boolToIntConverter;

    /**
     * Stores the converter without checking it. A null converter is only noticed later: convert
     * throws a NullPointerException when it reaches a snapshot whose permissionState is non-null,
     * and works for snapshots where permissionState is null.
     */
    public TelemetryMapper(final Converter<? super Boolean, Integer> boolToIntConverter) {
        this.boolToIntConverter = boolToIntConverter;
    }

    /**
     * Fills a new map in a fixed order: header keys first, then the inline blocks, then the helper
     * calls, then the last few scalar fields. The snapshot must not be null, because its fields
     * are read directly, starting with data.id. A missing sub-object is never an error: each block
     * tests its source for null first and then writes no keys, so an empty snapshot yields a map
     * that holds only the keys written without any check.
     */
    @Override
    public final Map<String, Object> convert(final TelemetrySnapshot data) {
        // A HashMap is used because callers and helpers rely on put replacing earlier values and
        // on null values being accepted; key order in the result is not defined.
        final HashMap<String, Object> out = new HashMap<>();

        // Written without a null check, so the _id key is always present, even when its value is
        // null.
        out.put("_id", data.id);

        // TIME, NAME, ANDROID_SDK and the version, config and cohort keys below are also written
        // unconditionally. Unlike the optional fields further down, these keys are present in
        // every result and may carry null values.
        out.put("TIME", data.time);
        out.put("NAME", data.name);
        out.put("ANDROID_SDK", data.androidSdk);
        // ANDROID_VRS, by contrast, is left out entirely when the version is null, so readers must
        // test for the key rather than for a null value.
        if (data.androidVersion != null) {
            out.put("ANDROID_VRS", data.androidVersion);
        }
        out.put("APP_VRS_CODE", data.appVersionCode);
        // CLIENT_VRS_CODE takes the same appVersionCode field as APP_VRS_CODE, so both keys hold
        // equal values in every result.
        out.put("CLIENT_VRS_CODE", data.appVersionCode);
        out.put("APP_VRS_CODE", data.appVersionCode);
        out.put("DC_VRS_CODE", data.dcVersionCode);
        out.put("DB_VRS_CODE", data.dbVersionCode);
        out.put("REPORT_CONFIG_REVISION", data.reportConfigRevision);
        out.put("REPORT_CONFIG_ID", data.reportConfigId);
        out.put("CONFIG_HASH", data.configHash);
        out.put("COHORT_ID", data.cohortId);

        // NETWORK_CONNECTION_TYPE is written even when null, while CELLS_INFO just below is added
        // only when non-null; the cells object itself goes into the map as is.
        out.put("NETWORK_CONNECTION_TYPE", data.networkConnectionType);
        if (data.cellsInfo != null) {
            out.put("CELLS_INFO", data.cellsInfo);
        }

        // unravel the data settings
        final Integer dataEnabled =
                data.dataSettings != null && data.dataSettings.dataEnabled != null
                        ? (data.dataSettings.dataEnabled ? 1 : 0)
                        : null;
        // This is the pattern used for almost every nullable Boolean in this class: a missing
        // parent or a null flag gives null and the key is skipped, true gives 1, and false gives
        // 0. For example, dataEnabled = false stores DATA_ENABLED = 0, while dataSettings = null
        // stores nothing at all under that key.
        if (dataEnabled != null) {
            out.put("DATA_ENABLED", dataEnabled);
        }
        // Numeric settings need no conversion: the value is copied as is, and the key is left out
        // when the settings object or the value is null.
        final Integer preferredNetworkMode = data.dataSettings != null ? data.dataSettings.preferredNetworkMode : null;
        if (preferredNetworkMode != null) {
            out.put("PREFERRED_NETWORK_MODE", preferredNetworkMode);
        }
        final Integer adaptiveConnectivityEnabled =
                data.dataSettings != null && data.dataSettings.adaptiveConnectivityEnabled != null
                        ? (data.dataSettings.adaptiveConnectivityEnabled ? 1 : 0)
                        : null;
        // Same three-way mapping as DATA_ENABLED: true gives 1, false gives 0, and a null flag or
        // missing dataSettings means no ADAPTIVE_CONNECTIVITY_ENABLED key.
        if (adaptiveConnectivityEnabled != null) {
            out.put("ADAPTIVE_CONNECTIVITY_ENABLED", adaptiveConnectivityEnabled);
        }
        final Integer airplaneModeOn =
                data.dataSettings != null && data.dataSettings.airplaneModeOn != null
                        ? (data.dataSettings.airplaneModeOn ? 1 : 0)
                        : null;
        // Airplane mode follows the same encoding, so IS_AIRPLANE_MODE_ON is 1, 0, or absent,
        // never a Boolean.
        if (airplaneModeOn != null) {
            out.put("IS_AIRPLANE_MODE_ON", airplaneModeOn);
        }
        final Integer tethering =
                data.dataSettings != null && data.dataSettings.tethering != null
                        ? (data.dataSettings.tethering ? 1 : 0)
                        : null;
        // IS_TETHERING is the last key taken from dataSettings; like the others it is omitted
        // rather than stored as null.
        if (tethering != null) {
            out.put("IS_TETHERING", tethering);
        }

        // unravel the service state
        final Integer ssIsManual = data.serviceState != null ? (data.serviceState.isManual ? 1 : 0) : null;
        // Here only the serviceState object is null-checked before the manual flag is read; the
        // flag itself is tested directly, unlike the carrier-aggregation flag below, which has its
        // own null test.
        if (ssIsManual != null) {
            out.put("SS_IS_MANUAL", ssIsManual);
        }
        final String ssOperatorAlphaLng = data.serviceState != null ? data.serviceState.operatorAlphaLong : null;
        if (ssOperatorAlphaLng != null) {
            out.put("SS_OPERATOR_ALPHA_LNG", ssOperatorAlphaLng);
        }
        final String ssOperatorNum = data.serviceState != null ? data.serviceState.operatorNumeric : null;
        if (ssOperatorNum != null) {
            out.put("SS_OPERATOR_NUM", ssOperatorNum);
        }
        // SS_ROAMING is derived the same way as SS_IS_MANUAL: only serviceState is null-checked
        // before the roaming flag is converted to 1 or 0.
        final Integer ssRoaming = data.serviceState != null ? (data.serviceState.roaming ? 1 : 0) : null;
        if (ssRoaming != null) {
            out.put("SS_ROAMING", ssRoaming);
        }
        // The state integer is copied as is. Once boxed, its absence is signalled by a missing
        // key, not by any sentinel number.
        final Integer ssState = data.serviceState != null ? data.serviceState.state : null;
        if (ssState != null) {
            out.put("SS_STATE", ssState);
        }
        // For this flag both the parent and the flag are null-checked, so a service state that
        // lacks the value drops SS_IS_USING_CARRIER_AGGREGATION instead of writing 0.
        final Integer ssIsUsingCarrierAggr =
                data.serviceState != null && data.serviceState.usingCarrierAggregation != null
                        ? (data.serviceState.usingCarrierAggregation ? 1 : 0)
                        : null;
        if (ssIsUsingCarrierAggr != null) {
            out.put("SS_IS_USING_CARRIER_AGGREGATION", ssIsUsingCarrierAggr);
        }
        // The string fields of the service state are copied verbatim, with no parsing or trimming;
        // only a null string is skipped, so an empty string is still written.
        final String ssStringValue = data.serviceState != null ? data.serviceState.stringValue : null;
        if (ssStringValue != null) {
            out.put("SS_STRING_VALUE", ssStringValue);
        }
        final String ssCellBandwidths = data.serviceState != null ? data.serviceState.cellBandwidths : null;
        if (ssCellBandwidths != null) {
            out.put("SS_CELL_BANDWIDTHS", ssCellBandwidths);
        }
        // SS_UPDATE_TIME is stored as a Long, exactly as held in the snapshot; no unit conversion
        // is done here.
        final Long ssUpdateTime = data.serviceState != null ? data.serviceState.updateTime : null;
        if (ssUpdateTime != null) {
            out.put("SS_UPDATE_TIME", ssUpdateTime);
        }
        // NETWORK_REGISTRATION_INFO comes from serviceState even though its key has no SS_ prefix,
        // so anyone looking for all service-state keys by prefix will miss it.
        final String networkRegistrationInfo = data.serviceState != null ? data.serviceState.networkRegistrationInfo : null;
        if (networkRegistrationInfo != null) {
            out.put("NETWORK_REGISTRATION_INFO", networkRegistrationInfo);
        }

        // unravel the permission state
        if (data.permissionState != null) {
            // Once permissionState exists, all five PM_ keys are written, whatever the converter
            // returns. If it returns null, the key is stored with a null value (HashMap allows
            // this) instead of being left out as in the other blocks.
            out.put("PM_READ_PHONE_STATE", this.boolToIntConverter.convert(data.permissionState.readPhoneState));
            out.put("PM_READ_BASIC_PHONE_STATE", this.boolToIntConverter.convert(data.permissionState.readBasicPhoneState));
            out.put("PM_ACCESS_FINE_LOCATION", this.boolToIntConverter.convert(data.permissionState.accessFineLocation));
            out.put("PM_ACCESS_COARSE_LOCATION", this.boolToIntConverter.convert(data.permissionState.accessCoarseLocation));
            out.put("PM_ACCESS_BACKGROUND_LOCATION", this.boolToIntConverter.convert(data.permissionState.accessBackgroundLocation));
        }

        // The whole location block depends on isValid(): when it returns false, no location key is
        // written, even if some coordinates are set. The null test comes first, so isValid is
        // never called on a null location.
        if (data.deviceLocation != null && data.deviceLocation.isValid()) {
            final Double dlAltitude = data.deviceLocation.altitude;
            final Double dlLatitude = data.deviceLocation.latitude;
            final Double dlLongitude = data.deviceLocation.longitude;
            final Double dlLocAccuracy = data.deviceLocation.accuracy;
            final Long dlLocAge = data.deviceLocation.age;
            // Of all the location values, only the mocking flag is converted to 1 or 0; the others
            // are copied in their own boxed types.
            final Integer dlLocMockingEnabled =
                    data.deviceLocation.mockingEnabled != null ? (data.deviceLocation.mockingEnabled ? 1 : 0) : null;
            final Double dlLocSpeed = data.deviceLocation.speed;
            final Long dlLocTime = data.deviceLocation.time;
            final String dlLocProvider = data.deviceLocation.provider;
            final Double dlLocMslAltitudeMeter = data.deviceLocation.mslAltitudeMeters;
            final Float dlLocMslAltitudeAccuracyMeters = data.deviceLocation.mslAltitudeAccuracyMeters;
            final Float dlAltitudeAccuracyMeters = data.deviceLocation.altitudeAccuracyMeters;

            // Each location value is written on its own, so a valid location can still produce
            // only some of these keys, for example LATITUDE and LONGITUDE without ALTITUDE.
            if (dlAltitude != null) {
                out.put("ALTITUDE", dlAltitude);
            }

            if (dlLatitude != null) {
                out.put("LATITUDE", dlLatitude);
            }

            if (dlLongitude != null) {
                out.put("LONGITUDE", dlLongitude);
            }

            if (dlLocAccuracy != null) {
                out.put("LOC_ACCURACY", dlLocAccuracy);
            }

            // LOC_AGE and LOC_TIME are Long values copied without change; any arithmetic between
            // them is left to whoever reads the map.
            if (dlLocAge != null) {
                out.put("LOC_AGE", dlLocAge);
            }

            if (dlLocMockingEnabled != null) {
                out.put("LOC_MOCKING_ENABLED", dlLocMockingEnabled);
            }

            if (dlLocSpeed != null) {
                out.put("LOC_SPEED", dlLocSpeed);
            }

            if (dlLocTime != null) {
                out.put("LOC_TIME", dlLocTime);
            }

            if (dlLocProvider != null) {
                out.put("LOC_PROVIDER", dlLocProvider);
            }

            if (dlLocMslAltitudeMeter != null) {
                out.put("LOC_MSL_ALTITUDE_METERS", dlLocMslAltitudeMeter);
            }

            // The MSL accuracy and altitude accuracy values are Floats while altitude is a Double;
            // each is boxed as in the snapshot, so readers must not assume one numeric class
            // across the location keys.
            if (dlLocMslAltitudeAccuracyMeters != null) {
                out.put("LOC_MSL_ALTITUDE_ACCURACY_METERS", dlLocMslAltitudeAccuracyMeters);
            }

            if (dlAltitudeAccuracyMeters != null) {
                out.put("ALTITUDE_ACCURACY_METERS", dlAltitudeAccuracyMeters);
            }
        }

        // unravel location settings
        final Integer lsEnabled =
                data.locationSettings != null && data.locationSettings.enabled != null
                        ? (data.locationSettings.enabled ? 1 : 0)
                        : null;
        // Location settings supply only one key; LOC_ENABLED is 1 or 0 and is absent when the
        // settings or the flag are null.
        if (lsEnabled != null) {
            out.put("LOC_ENABLED", lsEnabled);
        }

        // unravel subscription information
        final Integer sbActiveCount = data.subscriptionInfo != null ? data.subscriptionInfo.activeCount : null;
        // The subscription block copies counts, ids and names as they are, and converts only the
        // Boolean role flags below to 1 or 0.
        if (sbActiveCount != null) {
            out.put("SB_ACTIVE_COUNT", sbActiveCount);
        }
        final String sbCarrierName = data.subscriptionInfo != null ? data.subscriptionInfo.carrierName : null;
        if (sbCarrierName != null) {
            out.put("SB_CARRIER_NAME", sbCarrierName);
        }
        // SB_DATA_ROAMING is already an Integer in the snapshot, so it is copied as is rather than
        // run through the 1/0 encoding used for Boolean flags.
        final Integer sbDataRoaming = data.subscriptionInfo != null ? data.subscriptionInfo.dataRoaming : null;
        if (sbDataRoaming != null) {
            out.put("SB_DATA_ROAMING", sbDataRoaming);
        }
        final String sbDisplayName = data.subscriptionInfo != null ? data.subscriptionInfo.displayName : null;
        if (sbDisplayName != null) {
            out.put("SB_DISPLAY_NAME", sbDisplayName);
        }
        final Integer sbId = data.subscriptionInfo != null ? data.subscriptionInfo.id : null;
        if (sbId != null) {
            out.put("SB_ID", sbId);
        }
        // The four SIM-role flags (data, default, SMS, voice) are encoded separately, so one
        // subscription can be 1 for several roles at once, and a null flag drops only its own key.
        final Integer sbIsDataSim =
                data.subscriptionInfo != null && data.subscriptionInfo.isDataSim != null
                        ? (data.subscriptionInfo.isDataSim ? 1 : 0)
                        : null;
        if (sbIsDataSim != null) {
            out.put("SB_IS_DATA_SIM", sbIsDataSim);
        }
        final Integer sbIsDefaultSim =
                data.subscriptionInfo != null && data.subscriptionInfo.isDefaultSim != null
                        ? (data.subscriptionInfo.isDefaultSim ? 1 : 0)
                        : null;
        if (sbIsDefaultSim != null) {
            out.put("SB_IS_DEFAULT_SIM", sbIsDefaultSim);
        }
        final Integer sBIsSmsSim =
                data.subscriptionInfo != null && data.subscriptionInfo.isSmsSim != null
                        ? (data.subscriptionInfo.isSmsSim ? 1 : 0)
                        : null;
        if (sBIsSmsSim != null) {
            out.put("SB_IS_SMS_SIM", sBIsSmsSim);
        }
        final Integer sbIsVoiceSim =
                data.subscriptionInfo != null && data.subscriptionInfo.isVoiceSim != null
                        ? (data.subscriptionInfo.isVoiceSim ? 1 : 0)
                        : null;
        if (sbIsVoiceSim != null) {
            out.put("SB_IS_VOICE_SIM", sbIsVoiceSim);
        }
        // SB_MCCMNC_LIST is passed on as the single string held in the snapshot; it is not split
        // into entries here.
        final String sbMccMncList = data.subscriptionInfo != null ? data.subscriptionInfo.mccMncList : null;
        if (sbMccMncList != null) {
            out.put("SB_MCCMNC_LIST", sbMccMncList);
        }
        final String sbNetworkId = data.subscriptionInfo != null ? data.subscriptionInfo.networkId : null;
        if (sbNetworkId != null) {
            out.put("SB_NETWORK_ID", sbNetworkId);
        }
        final Integer sbSlotIndex = data.subscriptionInfo != null ? data.subscriptionInfo.slotIndex : null;
        if (sbSlotIndex != null) {
            out.put("SB_SLOT_INDEX", sbSlotIndex);
        }
        final Integer sbCardId = data.subscriptionInfo != null ? data.subscriptionInfo.cardId : null;
        if (sbCardId != null) {
            out.put("SB_CARD_ID", sbCardId);
        }
        // SB_IS_EMBEDDED uses the same Boolean encoding as the role flags: 1 for true, 0 for
        // false, no key for null.
        final Integer sbIsEmbedded =
                data.subscriptionInfo != null && data.subscriptionInfo.isEmbedded != null
                        ? (data.subscriptionInfo.isEmbedded ? 1 : 0)
                        : null;
        if (sbIsEmbedded != null) {
            out.put("SB_IS_EMBEDDED", sbIsEmbedded);
        }
        final Integer sbActiveDataId = data.subscriptionInfo != null ? data.subscriptionInfo.activeDataId : null;
        if (sbActiveDataId != null) {
            out.put("SB_ACTIVE_DATA_ID", sbActiveDataId);
        }

        // unravel telephony information
        final Integer tiCallState = data.telephonyInfo != null ? data.telephonyInfo.callState : null;
        // Telephony values fall into three groups: raw integers copied as is (call, data and
        // network state codes), Boolean flags encoded as 1 or 0, and strings passed through. Each
        // key is written only when both telephonyInfo and the value are non-null.
        if (tiCallState != null) {
            out.put("CALL_STATE", tiCallState);
        }
        final Integer tiDataActivity = data.telephonyInfo != null ? data.telephonyInfo.dataActivity : null;
        if (tiDataActivity != null) {
            out.put("DATA_ACTIVITY", tiDataActivity);
        }
        final Integer tiDataState = data.telephonyInfo != null ? data.telephonyInfo.dataState : null;
        if (tiDataState != null) {
            out.put("DATA_STATE", tiDataState);
        }
        // IS_NETWORK_ROAMING comes from telephonyInfo and is separate from SS_ROAMING above, which
        // comes from the service state; the map can hold both with different values.
        final Integer isNetworkRoaming =
                data.telephonyInfo != null && data.telephonyInfo.networkRoaming != null
                        ? (data.telephonyInfo.networkRoaming ? 1 : 0)
                        : null;
        if (isNetworkRoaming != null) {
            out.put("IS_NETWORK_ROAMING", isNetworkRoaming);
        }
        final Integer capabilitySlicingSupported =
                data.telephonyInfo != null && data.telephonyInfo.slicingSupported != null
                        ? (data.telephonyInfo.slicingSupported ? 1 : 0)
                        : null;
        if (capabilitySlicingSupported != null) {
            out.put("CAPABILITY_SLICING_SUPPORTED", capabilitySlicingSupported);
        }
        // NETWORK_ID and NETWORK_NAME come from one set of telephony fields and the _SIM variants
        // from another; each pair is written independently, so either may be absent.
        final String tiNetworkId = data.telephonyInfo != null ? data.telephonyInfo.networkId : null;
        if (tiNetworkId != null) {
            out.put("NETWORK_ID", tiNetworkId);
        }
        final String networkIdSim = data.telephonyInfo != null ? data.telephonyInfo.networkIdSim : null;
        if (networkIdSim != null) {
            out.put("NETWORK_ID_SIM", networkIdSim);
        }
        final String tiNetworkName = data.telephonyInfo != null ? data.telephonyInfo.networkName : null;
        if (tiNetworkName != null) {
            out.put("NETWORK_NAME", tiNetworkName);
        }
        final String networkNameSim = data.telephonyInfo != null ? data.telephonyInfo.networkNameSim : null;
        if (networkNameSim != null) {
            out.put("NETWORK_NAME_SIM", networkNameSim);
        }
        // Network types are kept as the raw integers found in the snapshot, and the _INT suffix on
        // the key marks that no name lookup is done here.
        final Integer tiNetworkTypeInt = data.telephonyInfo != null ? data.telephonyInfo.networkType : null;
        if (tiNetworkTypeInt != null) {
            out.put("NETWORK_TYPE_INT", tiNetworkTypeInt);
        }
        final Integer voiceNetworkType = data.telephonyInfo != null ? data.telephonyInfo.voiceNetworkType : null;
        if (voiceNetworkType != null) {
            out.put("VOICE_NETWORK_TYPE_INT", voiceNetworkType);
        }
        // ACTIVE_MODEM_COUNT and SUPPORTED_MODEM_COUNT are copied separately; nothing here checks
        // how the two relate.
        final Integer tiActiveModemCount = data.telephonyInfo != null ? data.telephonyInfo.activeModemCount : null;
        if (tiActiveModemCount != null) {
            out.put("ACTIVE_MODEM_COUNT", tiActiveModemCount);
        }
        final Integer tiSupportedModemCount = data.telephonyInfo != null ? data.telephonyInfo.supportedModemCount : null;
        if (tiSupportedModemCount != null) {
            out.put("SUPPORTED_MODEM_COUNT", tiSupportedModemCount);
        }
        final Integer isDataCapable =
                data.telephonyInfo != null && data.telephonyInfo.dataCapable != null ? (data.telephonyInfo.dataCapable ? 1 : 0) : null;
        if (isDataCapable != null) {
            out.put("IS_DATA_CAPABLE", isDataCapable);
        }
        final Integer isDataConnectionAllowed =
                data.telephonyInfo != null && data.telephonyInfo.dataConnectionAllowed != null
                        ? (data.telephonyInfo.dataConnectionAllowed ? 1 : 0)
                        : null;
        if (isDataConnectionAllowed != null) {
            out.put("IS_DATA_CONNECTION_ALLOWED", isDataConnectionAllowed);
        }
        // DATA_DISABLED_REASONS and EQUIVALENT_HOME_PLMNS are stored as the single strings held in
        // the snapshot, not as lists.
        final String dataDisabledReasons = data.telephonyInfo != null ? data.telephonyInfo.dataDisabledReasons : null;
        if (dataDisabledReasons != null) {
            out.put("DATA_DISABLED_REASONS", dataDisabledReasons);
        }
        final String equivalentHomePlmns = data.telephonyInfo != null ? data.telephonyInfo.equivalentHomePlmns : null;
        if (equivalentHomePlmns != null) {
            out.put("EQUIVALENT_HOME_PLMNS", equivalentHomePlmns);
        }
        final Integer isActiveNetworkMetered =
                data.telephonyInfo != null && data.telephonyInfo.activeNetworkMetered != null
                        ? (data.telephonyInfo.activeNetworkMetered ? 1 : 0)
                        : null;
        if (isActiveNetworkMetered != null) {
            out.put("IS_ACTIVE_NETWORK_METERED", isActiveNetworkMetered);
        }
        // The restrict-background status is an integer code and is copied without interpretation,
        // unlike the metered flag above, which is a Boolean converted to 1 or 0.
        final Integer restrictBackgroundStatus =
                data.telephonyInfo != null ? data.telephonyInfo.restrictBackgroundStatus : null;
        if (restrictBackgroundStatus != null) {
            out.put("RESTRICT_BACKGROUND_STATUS", restrictBackgroundStatus);
        }
        // DNS_SERVERS and the premium-capabilities string are copied verbatim when present.
        final String dnsServers = data.telephonyInfo != null ? data.telephonyInfo.dnsServers : null;
        if (dnsServers != null) {
            out.put("DNS_SERVERS", dnsServers);
        }
        final String premiumCapabilities = data.telephonyInfo != null ? data.telephonyInfo.premiumCapabilities : null;
        if (premiumCapabilities != null) {
            out.put("PREMIUM_CAPABILITIES_AVAILABLE_FOR_PURCHASE", premiumCapabilities);
        }
        // The user's mobile-data choice is encoded as 1 or 0, and the key is written only when
        // telephonyInfo and the flag are both non-null.
        final Integer isMobileDataEnabledByUser =
                data.telephonyInfo != null && data.telephonyInfo.mobileDataEnabledByUser != null
                        ? (data.telephonyInfo.mobileDataEnabledByUser ? 1 : 0)
                        : null;
        if (isMobileDataEnabledByUser != null) {
            out.put("IS_MOBILE_DATE_ENABLED_BY_USER", isMobileDataEnabledByUser);
        }

        // unravel app standby state
        final Integer isAppInactive =
                data.appStandbyState != null && data.appStandbyState.appInactive != null
                        ? (data.appStandbyState.appInactive ? 1 : 0)
                        : null;
        // The app-standby block encodes four Boolean states as 1 or 0 and copies the standby
        // bucket as a raw integer; a missing appStandbyState drops all six keys.
        if (isAppInactive != null) {
            out.put("IS_APP_INACTIVE", isAppInactive);
        }
        final Integer foregroundAppProcess =
                data.appStandbyState != null && data.appStandbyState.foregroundAppProcess != null
                        ? (data.appStandbyState.foregroundAppProcess ? 1 : 0)
                        : null;
        if (foregroundAppProcess != null) {
            out.put("FOREGROUND_APP_PROCESS", foregroundAppProcess);
        }
        final Integer isDeviceIdle =
                data.appStandbyState != null && data.appStandbyState.deviceIdle != null
                        ? (data.appStandbyState.deviceIdle ? 1 : 0)
                        : null;
        if (isDeviceIdle != null) {
            out.put("IS_DEVICE_IDLE", isDeviceIdle);
        }
        final Integer isPowerSaveMode =
                data.appStandbyState != null && data.appStandbyState.powerSaveMode != null
                        ? (data.appStandbyState.powerSaveMode ? 1 : 0)
                        : null;
        if (isPowerSaveMode != null) {
            out.put("IS_POWER_SAVE_MODE", isPowerSaveMode);
        }
        // APP_STANDBY_BUCKET keeps the snapshot's integer as is, with no mapping to names.
        final Integer appStandbyBucket = data.appStandbyState != null ? data.appStandbyState.standbyBucket : null;
        if (appStandbyBucket != null) {
            out.put("APP_STANDBY_BUCKET", appStandbyBucket);
        }
        final Integer isIgnoringOptimizations =
                data.appStandbyState != null && data.appStandbyState.ignoringBatteryOptimizations != null
                        ? (data.appStandbyState.ignoringBatteryOptimizations ? 1 : 0)
                        : null;
        // IS_IGNORING_BATTERY_OPTIMIZATIONS is the last app-standby key and, like the others, is
        // absent rather than null when the source value is missing.
        if (isIgnoringOptimizations != null) {
            out.put("IS_IGNORING_BATTERY_OPTIMIZATIONS", isIgnoringOptimizations);
        }

        // experimental state
        if (data.experimental != null) {
            // The experimental object goes into the map unchanged, with no flattening, so its
            // contents keep whatever form the snapshot gave them.
            out.put("EXPERIMENTAL", data.experimental);
        }

        // wifi state
        final String bssid = data.wifiState != null ? data.wifiState.bssid : null;
        // The Wi-Fi block reads every value from wifiState with the same guard, so a null
        // wifiState produces none of the WF_ keys, nor WIFI_ON or the LAST_WF_ keys.
        if (bssid != null) {
            out.put("WF_BSSID", bssid);
        }
        final Integer freq = data.wifiState != null ? data.wifiState.frequency : null;
        if (freq != null) {
            out.put("WF_FREQ", freq);
        }
        final String ssid = data.wifiState != null ? data.wifiState.ssid : null;
        if (ssid != null) {
            out.put("WF_SSID", ssid);
        }
        final Integer hiddenSSID =
                data.wifiState != null && data.wifiState.hiddenSsid != null
                        ? (data.wifiState.hiddenSsid ? 1 : 0)
                        : null;
        // The hidden-SSID flag is encoded as 1 or 0 like the other Wi-Fi Booleans; a null flag
        // drops the key rather than defaulting to 0.
        if (hiddenSSID != null) {
            out.put("WF_HIDDEN_SSID", hiddenSSID);
        }
        final Integer linkSPD = data.wifiState != null ? data.wifiState.linkSpeed : null;
        if (linkSPD != null) {
            out.put("WF_LINK_SPD", linkSPD);
        }
        final Integer rssi = data.wifiState != null ? data.wifiState.rssi : null;
        if (rssi != null) {
            out.put("WF_RSSI", rssi);
        }
        final Integer networkId = data.wifiState != null ? data.wifiState.ipAddress : null;
        if (networkId != null) {
            // WF_IP receives the ipAddress integer unchanged; no conversion to a dotted text
            // address takes place here.
            out.put("WF_IP", networkId);
        }
        final String supplicantState = data.wifiState != null ? data.wifiState.supplicantState : null;
        if (supplicantState != null) {
            out.put("WF_SUPPLICANT_STATE", supplicantState);
        }
        final String capabilities = data.wifiState != null ? data.wifiState.capabilities : null;
        if (capabilities != null) {
            out.put("WF_CAPABILITIES", capabilities);
        }
        // The two center frequencies, the channel width and the fq value are separate integers,
        // each copied only when non-null.
        final Integer centerFQ0 = data.wifiState != null ? data.wifiState.centerFreq0 : null;
        if (centerFQ0 != null) {
            out.put("WF_CENTER_FQ_0", centerFQ0);
        }
        final Integer centerFQ1 = data.wifiState != null ? data.wifiState.centerFreq1 : null;
        if (centerFQ1 != null) {
            out.put("WF_CENTER_FQ_1", centerFQ1);
        }
        final Integer channelWD = data.wifiState != null ? data.wifiState.channelWidth : null;
        if (channelWD != null) {
            out.put("WF_CHANNEL_WD", channelWD);
        }
        final Integer fq = data.wifiState != null ? data.wifiState.fq : null;
        if (fq != null) {
            out.put("WF_FQ", fq);
        }
        final Integer is80211mcResponderSupported =
                data.wifiState != null && data.wifiState.is80211mcResponder != null
                        ? (data.wifiState.is80211mcResponder ? 1 : 0)
                        : null;
        // WF_80211MC and WF_PASSPOINT follow the usual Boolean encoding: 1 for true, 0 for false,
        // and no key for null.
        if (is80211mcResponderSupported != null) {
            out.put("WF_80211MC", is80211mcResponderSupported);
        }
        final Integer isPasspointNetwork =
                data.wifiState != null && data.wifiState.passpoint != null
                        ? (data.wifiState.passpoint ? 1 : 0)
                        : null;
        if (isPasspointNetwork != null) {
            out.put("WF_PASSPOINT", isPasspointNetwork);
        }
        final Integer wfLevel = data.wifiState != null ? data.wifiState.level : null;
        if (wfLevel != null) {
            out.put("WF_LEVEL", wfLevel);
        }
        final String wfOperatorName = data.wifiState != null ? data.wifiState.operatorName : null;
        if (wfOperatorName != null) {
            out.put("WF_OPERATOR_NAME", wfOperatorName);
        }
        final String wfVenueName = data.wifiState != null ? data.wifiState.venueName : null;
        if (wfVenueName != null) {
            out.put("WF_VENUE_NAME", wfVenueName);
        }
        // WF_SCAN_AGE is a Long copied as is, in whatever unit the snapshot uses.
        final Long wfScanAge = data.wifiState != null ? data.wifiState.scanAge : null;
        if (wfScanAge != null) {
            out.put("WF_SCAN_AGE", wfScanAge);
        }
        final Integer wifiOn =
                data.wifiState != null && data.wifiState.wifiOn != null
                        ? (data.wifiState.wifiOn ? 1 : 0)
                        : null;
        // WIFI_ON is filled from wifiState but has no WF_ prefix, so a prefix search for Wi-Fi
        // keys does not find it.
        if (wifiOn != null) {
            out.put("WIFI_ON", wifiOn);
        }
        final Integer wfStandard = data.wifiState != null ? data.wifiState.standard : null;
        if (wfStandard != null) {
            out.put("WF_STANDARD", wfStandard);
        }
        final Integer wfSubscriptionId = data.wifiState != null ? data.wifiState.subscriptionId : null;
        if (wfSubscriptionId != null) {
            out.put("WF_SUBSCRIPTION_ID", wfSubscriptionId);
        }
        // Transmit and receive link speeds are kept as two keys next to WF_LINK_SPD, and all three
        // are copied without being compared or combined.
        final Integer wfTxLinkSpeedMbps = data.wifiState != null ? data.wifiState.txLinkSpeedMbps : null;
        if (wfTxLinkSpeedMbps != null) {
            out.put("WF_TX_LINK_SPEED_MBPS", wfTxLinkSpeedMbps);
        }
        final Integer wfRxLinkSpeedMbps = data.wifiState != null ? data.wifiState.rxLinkSpeedMbps : null;
        if (wfRxLinkSpeedMbps != null) {
            out.put("WF_RX_LINK_SPEED_MBPS", wfRxLinkSpeedMbps);
        }
        final String wfProvisionerCarrierName = data.wifiState != null ? data.wifiState.provisionerCarrierName : null;
        if (wfProvisionerCarrierName != null) {
            out.put("WF_PROVISIONER_CARRIER_NAME", wfProvisionerCarrierName);
        }
        final Integer wfCurrentSecurityType = data.wifiState != null ? data.wifiState.currentSecurityType : null;
        if (wfCurrentSecurityType != null) {
            out.put("WF_CURRENT_SECURITY_TYPE", wfCurrentSecurityType);
        }
        final String wfInfoString = data.wifiState != null ? data.wifiState.infoString : null;
        if (wfInfoString != null) {
            out.put("WF_INFO_STRING", wfInfoString);
        }
        // The DHCP and authentication timings are Long values passed through unchanged.
        final Long wfObtainingIpAddressDuration = data.wifiState != null ? data.wifiState.obtainingIpAddressDuration : null;
        if (wfObtainingIpAddressDuration != null) {
            out.put("WF_OBTAINING_IP_ADDRESS_DURATION", wfObtainingIpAddressDuration);
        }
        final Long wfAuthenticationDuration = data.wifiState != null ? data.wifiState.authenticationDuration : null;
        if (wfAuthenticationDuration != null) {
            out.put("WF_AUTHENTICATION_DURATION", wfAuthenticationDuration);
        }
        // LAST_WF_BSSID and its timestamp also come from wifiState and are written independently,
        // so either can appear without the other.
        final String lastWfBssid = data.wifiState != null ? data.wifiState.lastBssid : null;
        if (lastWfBssid != null) {
            out.put("LAST_WF_BSSID", lastWfBssid);
        }
        final Long lastWfBssidTimestamp = data.wifiState != null ? data.wifiState.lastBssidTimestamp : null;
        if (lastWfBssidTimestamp != null) {
            out.put("LAST_WF_BSSID_TIMESTAMP", lastWfBssidTimestamp);
        }

        // dhcp state
        final Integer dhcpDNS1 = data.dhcpState != null ? data.dhcpState.dns1 : null;
        // Every DHCP value is an Integer copied unchanged, including addresses and the netmask; a
        // null dhcpState drops all seven DHCP_ keys.
        if (dhcpDNS1 != null) {
            out.put("DHCP_DNS1", dhcpDNS1);
        }
        final Integer dhcpDNS2 = data.dhcpState != null ? data.dhcpState.dns2 : null;
        if (dhcpDNS2 != null) {
            out.put("DHCP_DNS2", dhcpDNS2);
        }
        final Integer dhcpGateway = data.dhcpState != null ? data.dhcpState.gateway : null;
        if (dhcpGateway != null) {
            out.put("DHCP_GATEWAY", dhcpGateway);
        }
        final Integer dhcpIP = data.dhcpState != null ? data.dhcpState.ipAddress : null;
        if (dhcpIP != null) {
            out.put("DHCP_IP", dhcpIP);
        }
        // DHCP_LEASE_DUR is stored as the raw integer from the snapshot, with no unit conversion.
        final Integer leaseDuration = data.dhcpState != null ? data.dhcpState.leaseDuration : null;
        if (leaseDuration != null) {
            out.put("DHCP_LEASE_DUR", leaseDuration);
        }
        final Integer netmask = data.dhcpState != null ? data.dhcpState.netmask : null;
        if (netmask != null) {
            out.put("DHCP_NETMASK", netmask);
        }
        final Integer serverAddress = data.dhcpState != null ? data.dhcpState.serverAddress : null;
        if (serverAddress != null) {
            out.put("DHCP_SERVER_ADDR", serverAddress);
        }

        // Network capabilities
        processNetworkCapabilities(data.networkCapabilities, out);

        // Battery information
        processBatteryInformation(data.batteryInfo, out);

        // current GSM Cell info
        final Integer gsmCid = data.gsmCellInfo != null ? data.gsmCellInfo.cid : null;
        // GSM cell values are written inline here, while LTE, CDMA and WCDMA go through their own
        // helpers below. Network capabilities and battery data have already been added to the same
        // map by their helpers just before this block.
        if (gsmCid != null) {
            out.put("GSM_CID", gsmCid);
        }
        final Integer gsmLac = data.gsmCellInfo != null ? data.gsmCellInfo.lac : null;
        if (gsmLac != null) {
            out.put("GSM_LAC", gsmLac);
        }
        final Integer gsmMcc = data.gsmCellInfo != null ? data.gsmCellInfo.mcc : null;
        if (gsmMcc != null) {
            out.put("GSM_MCC", gsmMcc);
        }
        final Integer gsmMnc = data.gsmCellInfo != null ? data.gsmCellInfo.mnc : null;
        if (gsmMnc != null) {
            out.put("GSM_MNC", gsmMnc);
        }
        final Integer gsmArfcn = data.gsmCellInfo != null ? data.gsmCellInfo.arfcn : null;
        if (gsmArfcn != null) {
            out.put("GSM_ARFCN", gsmArfcn);
        }
        final Integer gsmBsic = data.gsmCellInfo != null ? data.gsmCellInfo.bsic : null;
        if (gsmBsic != null) {
            out.put("GSM_BSIC", gsmBsic);
        }
        // The signal readings for the GSM cell use the CS_GSM_ prefix, while the cell identity
        // values use GSM_; both kinds are skipped when gsmCellInfo is null.
        final Integer gsmAsu = data.gsmCellInfo != null ? data.gsmCellInfo.asu : null;
        if (gsmAsu != null) {
            out.put("CS_GSM_ASU", gsmAsu);
        }
        final Integer gsmDBM = data.gsmCellInfo != null ? data.gsmCellInfo.dbm : null;
        if (gsmDBM != null) {
            out.put("CS_GSM_DBM", gsmDBM);
        }
        final Integer gsmLevel = data.gsmCellInfo != null ? data.gsmCellInfo.level : null;
        if (gsmLevel != null) {
            out.put("CS_GSM_LEVEL", gsmLevel);
        }

        // Current LTE Cell info
        processLteCellInfo(data.lteCellInfo, out);

        // Current CDMA Cell info
        processCdmaCellInfo(data.cdmaCellInfo, out);

        // Current WCDMA Cell info
        processWcdmaCellInfo(data.wcdmaCellInfo, out);

        // process SIM Information
        processSimInformation(data.simInfo, out);

        // Screen State
        processScreenState(data.screenState, out);

        // Esim Info
        processEsimInfo(data.esimInfo, out);

        // Signal Strength Info
        processSignalStrengthInfo(data.signalStrength, out);

        // Display Info
        processDisplayInfo(data.displayInfo, out);

        // Public Ip Info
        processPublicIpInfo(data.publicIpInfo, out);

        // DataTraffic Stats
        processDataTrafficStats(data.dataTrafficStats, out);

        // Physical channel configuration
        processPhysicalChannelConfiguration(data.physicalChannelConfig, out);

        // All the helper calls above add to the same out map and return nothing. Each accepts a
        // null source and then writes no keys, so the order of those calls does not change which
        // keys appear.
        final Long elapsedRealTime = data.elapsedRealTime;
        if (elapsedRealTime != null) {
            out.put("ELAPSED_REAL_TIME", elapsedRealTime);
        }

        // AUDIO_MODE is taken directly from the snapshot as an integer and omitted when null.
        final Integer audioMode = data.audioMode;
        if (audioMode != null) {
            out.put("AUDIO_MODE", audioMode);
        }

        // Connection State
        processConnectionState(data.connectionInfo, out);

        // Process storage info
        processStorageInfo(data.storageInfo, out);

        // Process light sensor info
        processLightSensorInfo(data.lightSensorInfo, out);

        // The top-level connected flag is converted inline, like the nested flags: 1 for true, 0
        // for false, and no IS_CONNECTED key when it is null.
        final Boolean isConnected = data.isConnected;
        if (isConnected != null) {
            out.put("IS_CONNECTED", isConnected ? 1 : 0);
        }

        // The returned map is the one created at the start of this call; no reference to it is
        // kept here, so the caller owns it.
        return out;
    }

    /**
     * Writes the traffic counters with a DT_ prefix: delta values for the latest interval and
     * total values, each split by Wi-Fi or cell and by transmit or receive. Every value is a Long
     * copied unchanged, and a null dataTraffic writes no keys at all.
     */
    public final void processDataTrafficStats(final DataTrafficStats dataTraffic,
                                              final HashMap<String, Object> out) {
        final Long deltaTxBytesWifi = dataTraffic != null ? dataTraffic.deltaTxBytesWifi : null;
        if (deltaTxBytesWifi != null) {
            out.put("DT_DELTA_TX_BYTES_WIFI", deltaTxBytesWifi);
        }
        final Long deltaRxBytesWifi = dataTraffic != null ? dataTraffic.deltaRxBytesWifi : null;
        if (deltaRxBytesWifi != null) {
            out.put("DT_DELTA_RX_BYTES_WIFI", deltaRxBytesWifi);
        }
        final Long deltaTxBytesCell = dataTraffic != null ? dataTraffic.deltaTxBytesCell : null;
        if (deltaTxBytesCell != null) {
            out.put("DT_DELTA_TX_BYTES_CELL", deltaTxBytesCell);
        }
        final Long deltaRxBytesCell = dataTraffic != null ? dataTraffic.deltaRxBytesCell : null;
        if (deltaRxBytesCell != null) {
            out.put("DT_DELTA_RX_BYTES_CELL", deltaRxBytesCell);
        }
        // DT_DELTA_INTERVAL is stored next to the deltas but is not used to compute rates here;
        // any division by it is left to the reader of the map.
        final Long deltaInterval = dataTraffic != null ? dataTraffic.deltaInterval : null;
        if (deltaInterval != null) {
            out.put("DT_DELTA_INTERVAL", deltaInterval);
        }
        final Long deltaTxDropsWifi = dataTraffic != null ? dataTraffic.deltaTxDropsWifi : null;
        if (deltaTxDropsWifi != null) {
            out.put("DT_DELTA_TX_DROPS_WIFI", deltaTxDropsWifi);
        }
        final Long deltaTxPacketsWifi = dataTraffic != null ? dataTraffic.deltaTxPacketsWifi : null;
        if (deltaTxPacketsWifi != null) {
            out.put("DT_DELTA_TX_PACKETS_WIFI", deltaTxPacketsWifi);
        }
        final Long deltaTxDropsCell = dataTraffic != null ? dataTraffic.deltaTxDropsCell : null;
        if (deltaTxDropsCell != null) {
            out.put("DT_DELTA_TX_DROPS_CELL", deltaTxDropsCell);
        }
        final Long deltaTxPacketsCell = dataTraffic != null ? dataTraffic.deltaTxPacketsCell : null;
        if (deltaTxPacketsCell != null) {
            out.put("DT_DELTA_TX_PACKETS_CELL", deltaTxPacketsCell);
        }
        final Long deltaRxDropsWifi = dataTraffic != null ? dataTraffic.deltaRxDropsWifi : null;
        if (deltaRxDropsWifi != null) {
            out.put("DT_DELTA_RX_DROPS_WIFI", deltaRxDropsWifi);
        }
        final Long deltaRxPacketsWifi = dataTraffic != null ? dataTraffic.deltaRxPacketsWifi : null;
        if (deltaRxPacketsWifi != null) {
            out.put("DT_DELTA_RX_PACKETS_WIFI", deltaRxPacketsWifi);
        }
        final Long deltaRxDropsCell = dataTraffic != null ? dataTraffic.deltaRxDropsCell : null;
        if (deltaRxDropsCell != null) {
            out.put("DT_DELTA_RX_DROPS_CELL", deltaRxDropsCell);
        }
        final Long deltaRxPacketsCell = dataTraffic != null ? dataTraffic.deltaRxPacketsCell : null;
        if (deltaRxPacketsCell != null) {
            out.put("DT_DELTA_RX_PACKETS_CELL", deltaRxPacketsCell);
        }
        // The totals are copied without any check against the deltas above, so a total smaller
        // than its delta passes through unchanged.
        final Long totTxDropsWifi = dataTraffic != null ? dataTraffic.totTxDropsWifi : null;
        if (totTxDropsWifi != null) {
            out.put("DT_TOT_TX_DROPS_WIFI", totTxDropsWifi);
        }
        final Long totTxPacketsWifi = dataTraffic != null ? dataTraffic.totTxPacketsWifi : null;
        if (totTxPacketsWifi != null) {
            out.put("DT_TOT_TX_PACKETS_WIFI", totTxPacketsWifi);
        }
        final Long totTxDropsCell = dataTraffic != null ? dataTraffic.totTxDropsCell : null;
        if (totTxDropsCell != null) {
            out.put("DT_TOT_TX_DROPS_CELL", totTxDropsCell);
        }
        final Long totTxPacketsCell = dataTraffic != null ? dataTraffic.totTxPacketsCell : null;
        if (totTxPacketsCell != null) {
            out.put("DT_TOT_TX_PACKETS_CELL", totTxPacketsCell);
        }
        final Long totRxDropsWifi = dataTraffic != null ? dataTraffic.totRxDropsWifi : null;
        if (totRxDropsWifi != null) {
            out.put("DT_TOT_RX_DROPS_WIFI", totRxDropsWifi);
        }
        final Long totRxPacketsWifi = dataTraffic != null ? dataTraffic.totRxPacketsWifi : null;
        if (totRxPacketsWifi != null) {
            out.put("DT_TOT_RX_PACKETS_WIFI", totRxPacketsWifi);
        }
        final Long totRxDropsCell = dataTraffic != null ? dataTraffic.totRxDropsCell : null;
        if (totRxDropsCell != null) {
            out.put("DT_TOT_RX_DROPS_CELL", totRxDropsCell);
        }
        final Long totRxPacketsCell = dataTraffic != null ? dataTraffic.totRxPacketsCell : null;
        if (totRxPacketsCell != null) {
            out.put("DT_TOT_RX_PACKETS_CELL", totRxPacketsCell);
        }
        final Long totRxBytesCell = dataTraffic != null ? dataTraffic.totRxBytesCell : null;
        if (totRxBytesCell != null) {
            out.put("DT_TOT_RX_BYTES_CELL", totRxBytesCell);
        }
        final Long totRxBytesWifi = dataTraffic != null ? dataTraffic.totRxBytesWifi : null;
        if (totRxBytesWifi != null) {
            out.put("DT_TOT_RX_BYTES_WIFI", totRxBytesWifi);
        }
        final Long totTxBytesCell = dataTraffic != null ? dataTraffic.totTxBytesCell : null;
        if (totTxBytesCell != null) {
            out.put("DT_TOT_TX_BYTES_CELL", totTxBytesCell);
        }
        final Long totTxBytesWifi = dataTraffic != null ? dataTraffic.totTxBytesWifi : null;
        if (totTxBytesWifi != null) {
            out.put("DT_TOT_TX_BYTES_WIFI", totTxBytesWifi);
        }
    }

    /**
     * Adds the last public IP, its timestamp and the string of recent IPs; each is written only
     * when publicIp and that value are non-null.
     */
    public final void processPublicIpInfo(final PublicIpInfo publicIp, final HashMap<String, Object> out) {
        final String lastPublicIP = publicIp != null ? publicIp.lastIp : null;
        if (lastPublicIP != null) {
            out.put("LAST_PUBLIC_IP", lastPublicIP);
        }
        final Long lastPublicIPTimestamp = publicIp != null ? publicIp.lastIpTimestamp : null;
        if (lastPublicIPTimestamp != null) {
            out.put("LAST_PUBLIC_IP_TIMESTAMP", lastPublicIPTimestamp);
        }
        final String lastPublicIPs = publicIp != null ? publicIp.lastIps : null;
        if (lastPublicIPs != null) {
            out.put("LAST_PUBLIC_IPS", lastPublicIPs);
        }
    }

    /**
     * Adds the physical channel config string and its timestamp; the string is stored as is, not
     * parsed.
     */
    public final void processPhysicalChannelConfiguration(final PhysicalChannelConfig physicalChannelConfig, final HashMap<String, Object> out) {
        final String physicalChannelConfigString =
                physicalChannelConfig != null ? physicalChannelConfig.configString : null;
        if (physicalChannelConfigString != null) {
            out.put("PHYSICAL_CHANNEL_CONFIG_STRING", physicalChannelConfigString);
        }
        final Long physicalChannelConfigTimestamp =
                physicalChannelConfig != null ? physicalChannelConfig.timestamp : null;
        if (physicalChannelConfigTimestamp != null) {
            out.put("PHYSICAL_CHANNEL_CONFIG_TIMESTAMP", physicalChannelConfigTimestamp);
        }
    }

    /**
     * Copies the GSM, CDMA and EVDO signal values as raw integers, plus a summary string and a
     * Long time. Key names here have no CS_ prefix, so they sit beside, and do not replace, the
     * CS_CDMA_ and CS_EVDO_ keys written by processCdmaCellInfo.
     */
    public final void processSignalStrengthInfo(final SignalStrengthInfo signalStrength, final HashMap<String, Object> out) {
        final Integer gsmSignalStrength = signalStrength != null ? signalStrength.gsmSignalStrength : null;
        if (gsmSignalStrength != null) {
            out.put("GSM_SIGNAL_STRENGTH", gsmSignalStrength);
        }

        final Integer gsmBitErrorRate = signalStrength != null ? signalStrength.gsmBitErrorRate : null;
        if (gsmBitErrorRate != null) {
            out.put("GSM_BIT_ERROR_RATE", gsmBitErrorRate);
        }

        final Integer cdmaDbm = signalStrength != null ? signalStrength.cdmaDbm : null;
        if (cdmaDbm != null) {
            out.put("CDMA_DBM", cdmaDbm);
        }

        final Integer cdmaEcio = signalStrength != null ? signalStrength.cdmaEcio : null;
        if (cdmaEcio != null) {
            out.put("CDMA_ECIO", cdmaEcio);
        }

        final Integer evdoDbm = signalStrength != null ? signalStrength.evdoDbm : null;
        if (evdoDbm != null) {
            out.put("EVDO_DBM", evdoDbm);
        }

        final Integer evdoEcio = signalStrength != null ? signalStrength.evdoEcio : null;
        if (evdoEcio != null) {
            out.put("EVDO_ECIO", evdoEcio);
        }

        final Integer evdoSnr = signalStrength != null ? signalStrength.evdoSnr : null;
        if (evdoSnr != null) {
            out.put("EVDO_SNR", evdoSnr);
        }

        // SIGNAL_STRENGTH_STRING is the snapshot's string stored verbatim, next to the separate
        // numeric keys.
        final String signalStrengthString = signalStrength != null ? signalStrength.signalStrengthString : null;
        if (signalStrengthString != null) {
            out.put("SIGNAL_STRENGTH_STRING", signalStrengthString);
        }

        final Long signalStrengthTime = signalStrength != null ? signalStrength.time : null;
        if (signalStrengthTime != null) {
            out.put("SIGNAL_STRENGTH_TIME", signalStrengthTime);
        }
    }

    /**
     * Adds the display network type and the override type as raw integers, plus the Long update
     * time; a null displayInfo writes none of them.
     */
    public final void processDisplayInfo(final DisplayInfo displayInfo, final HashMap<String, Object> out) {
        final Integer displayNetworkTypeInt = displayInfo != null ? displayInfo.networkType : null;
        if (displayNetworkTypeInt != null) {
            out.put("DISPLAY_NETWORK_TYPE_INT", displayNetworkTypeInt);
        }

        final Integer displayOverrideNetworkTypeInt = displayInfo != null ? displayInfo.overrideNetworkType : null;
        if (displayOverrideNetworkTypeInt != null) {
            out.put("DISPLAY_OVERRIDE_NETWORK_TYPE_INT", displayOverrideNetworkTypeInt);
        }

        final Long displayNetworkTypeUpdateTime =
                displayInfo != null ? displayInfo.updateTime : null;
        if (displayNetworkTypeUpdateTime != null) {
            out.put("DISPLAY_NETWORK_TYPE_UPDATE_TIME", displayNetworkTypeUpdateTime);
        }
    }

    /**
     * Encodes the eSIM enabled flag as 1 or 0 and copies the OS version string and the default
     * card id; each key is skipped when its value is null.
     */
    public final void processEsimInfo(final EsimInfo esimInfo, final HashMap<String, Object> out) {
        final Integer isEsimEnabled =
                esimInfo != null && esimInfo.enabled != null
                        ? (esimInfo.enabled ? 1 : 0)
                        : null;
        if (isEsimEnabled != null) {
            out.put("IS_ESIM_ENABLED", isEsimEnabled);
        }
        final String esimOSVersion = esimInfo != null ? esimInfo.osVersion : null;
        if (esimOSVersion != null) {
            out.put("ESIM_OS_VERSION", esimOSVersion);
        }
        final Integer esimCardIdForDefaultEuicc = esimInfo != null ? esimInfo.cardIdForDefaultEuicc : null;
        if (esimCardIdForDefaultEuicc != null) {
            out.put("ESIM_CARD_ID_FOR_DEFAULT_EUICC", esimCardIdForDefaultEuicc);
        }
    }

    /**
     * Writes SCREEN_ON and SCREEN_LOCKED as 1 or 0 each. The two flags are separate, so a screen
     * that is on and locked gives 1 for both.
     */
    public final void processScreenState(final ScreenState screenState, final HashMap<String, Object> out) {
        final Integer isScreenOn =
                screenState != null && screenState.screenOn != null
                        ? (screenState.screenOn ? 1 : 0)
                        : null;
        if (isScreenOn != null) {
            out.put("SCREEN_ON", isScreenOn);
        }
        final Integer isScreenLocked =
                screenState != null && screenState.screenLocked != null
                        ? (screenState.screenLocked ? 1 : 0)
                        : null;
        if (isScreenLocked != null) {
            out.put("SCREEN_LOCKED", isScreenLocked);
        }
    }

    /**
     * Copies the SIM carrier ids, names, state code and group id level 1 unchanged, and writes
     * nothing when simInformation is null.
     */
    public final void processSimInformation(final SimInfo simInformation, final HashMap<String, Object> out) {
        final Integer simCarrierId = simInformation != null ? simInformation.carrierId : null;
        if (simCarrierId != null) {
            out.put("SIM_CARRIER_ID", simCarrierId);
        }
        final String simCarrierName = simInformation != null ? simInformation.carrierName : null;
        if (simCarrierName != null) {
            out.put("SIM_CARRIER_NAME", simCarrierName);
        }
        final Integer simSpecificCarrierId = simInformation != null ? simInformation.specificCarrierId : null;
        if (simSpecificCarrierId != null) {
            out.put("SIM_SPECIFIC_CARRIER_ID", simSpecificCarrierId);
        }
        final String simSpecificCarrierName = simInformation != null ? simInformation.specificCarrierName : null;
        if (simSpecificCarrierName != null) {
            out.put("SIM_SPECIFIC_CARRIER_NAME", simSpecificCarrierName);
        }
        final Integer simState = simInformation != null ? simInformation.state : null;
        if (simState != null) {
            out.put("SIM_STATE", simState);
        }
        final String simGroupIdLevel1 = simInformation != null ? simInformation.groupIdLevel1 : null;
        if (simGroupIdLevel1 != null) {
            out.put("SIM_GROUP_ID_LEVEL1", simGroupIdLevel1);
        }
        // ACCESS_POINT_NAME is read from the SIM info but carries no SIM_ prefix.
        final String accessPointName = simInformation != null ? simInformation.accessPointName : null;
        if (accessPointName != null) {
            out.put("ACCESS_POINT_NAME", accessPointName);
        }
    }

    /**
     * Copies the CDMA identity values under CDMA_ keys and the signal values under CS_CDMA_ and
     * CS_EVDO_ keys; all are Integers and none is converted.
     */
    public final void processCdmaCellInfo(final CdmaCellInfo cdmaCellInfo, final HashMap<String, Object> out) {
        final Integer cdmaBasestationId = cdmaCellInfo != null ? cdmaCellInfo.basestationId : null;
        if (cdmaBasestationId != null) {
            out.put("CDMA_BSID", cdmaBasestationId);
        }
        final Integer cdmaSystemId = cdmaCellInfo != null ? cdmaCellInfo.systemId : null;
        if (cdmaSystemId != null) {
            out.put("CDMA_SYS_ID", cdmaSystemId);
        }
        final Integer cdmaNetworkId = cdmaCellInfo != null ? cdmaCellInfo.networkId : null;
        if (cdmaNetworkId != null) {
            out.put("CDMA_NET_ID", cdmaNetworkId);
        }
        // CDMA_LAT and CDMA_LNG hold the integer fields as stored, not degrees as doubles, so they
        // must not be mixed with LATITUDE and LONGITUDE from the device location.
        final Integer latitude = cdmaCellInfo != null ? cdmaCellInfo.latitude : null;
        if (latitude != null) {
            out.put("CDMA_LAT", latitude);
        }
        final Integer longitude = cdmaCellInfo != null ? cdmaCellInfo.longitude : null;
        if (longitude != null) {
            out.put("CDMA_LNG", longitude);
        }
        final Integer asu = cdmaCellInfo != null ? cdmaCellInfo.asu : null;
        if (asu != null) {
            out.put("CS_CDMA_ASU", asu);
        }
        final Integer dbm = cdmaCellInfo != null ? cdmaCellInfo.dbm : null;
        if (dbm != null) {
            out.put("CS_CDMA_DBM", dbm);
        }
        final Integer ecio = cdmaCellInfo != null ? cdmaCellInfo.ecio : null;
        if (ecio != null) {
            out.put("CS_CDMA_ECIO", ecio);
        }
        final Integer level = cdmaCellInfo != null ? cdmaCellInfo.level : null;
        if (level != null) {
            out.put("CS_CDMA_LEVEL", level);
        }
        final Integer evdoDbm = cdmaCellInfo != null ? cdmaCellInfo.evdoDbm : null;
        if (evdoDbm != null) {
            out.put("CS_EVDO_DBM", evdoDbm);
        }
        final Integer evdoEcio = cdmaCellInfo != null ? cdmaCellInfo.evdoEcio : null;
        if (evdoEcio != null) {
            out.put("CS_EVDO_ECIO", evdoEcio);
        }
        final Integer evdoLevel = cdmaCellInfo != null ? cdmaCellInfo.evdoLevel : null;
        if (evdoLevel != null) {
            out.put("CS_EVDO_LEVEL", evdoLevel);
        }
        final Integer evdoSnr = cdmaCellInfo != null ? cdmaCellInfo.evdoSnr : null;
        if (evdoSnr != null) {
            out.put("CS_EVDO_SNR", evdoSnr);
        }
    }

    /**
     * Copies WCDMA identity values under WCDMA_ keys and signal values under CS_WCDMA_ keys; a
     * null cell writes nothing.
     */
    public final void processWcdmaCellInfo(final TelemetrySnapshot.WcdmaCell wcdmaCellInfo, final HashMap<String, Object> out) {
        final Integer wcdmaCellId = wcdmaCellInfo != null ? wcdmaCellInfo.cid : null;
        if (wcdmaCellId != null) {
            out.put("WCDMA_CID", wcdmaCellId);
        }
        final Integer wcdmaLac = wcdmaCellInfo != null ? wcdmaCellInfo.lac : null;
        if (wcdmaLac != null) {
            out.put("WCDMA_LAC", wcdmaLac);
        }
        final Integer wdmaMcc = wcdmaCellInfo != null ? wcdmaCellInfo.mcc : null;
        if (wdmaMcc != null) {
            out.put("WCDMA_MCC", wdmaMcc);
        }
        final Integer wdmaMnc = wcdmaCellInfo != null ? wcdmaCellInfo.mnc : null;
        if (wdmaMnc != null) {
            out.put("WCDMA_MNC", wdmaMnc);
        }
        final Integer wcdmaPsc = wcdmaCellInfo != null ? wcdmaCellInfo.psc : null;
        if (wcdmaPsc != null) {
            out.put("WCDMA_PSC", wcdmaPsc);
        }
        final Integer wcdmaUarfcn = wcdmaCellInfo != null ? wcdmaCellInfo.uarfcn : null;
        if (wcdmaUarfcn != null) {
            out.put("WCDMA_UARFCN", wcdmaUarfcn);
        }
        final Integer asu = wcdmaCellInfo != null ? wcdmaCellInfo.asu : null;
        if (asu != null) {
            out.put("CS_WCDMA_ASU", asu);
        }
        final Integer dbm = wcdmaCellInfo != null ? wcdmaCellInfo.dbm : null;
        if (dbm != null) {
            out.put("CS_WCDMA_DBM", dbm);
        }
        final Integer wcdmaLevel = wcdmaCellInfo != null ? wcdmaCellInfo.level : null;
        if (wcdmaLevel != null) {
            out.put("CS_WCDMA_LEVEL", wcdmaLevel);
        }
    }

    /**
     * Copies LTE identity values under LTE_ keys and signal values under CS_LTE_ keys, all as
     * Integers without range checks.
     */
    public final void processLteCellInfo(final TelemetrySnapshot.LteCell lteCellInfo, final HashMap<String, Object> out) {
        final Integer ci = lteCellInfo != null ? lteCellInfo.ci : null;
        if (ci != null) {
            out.put("LTE_CI", ci);
        }
        final Integer pci = lteCellInfo != null ? lteCellInfo.pci : null;
        if (pci != null) {
            out.put("LTE_PCI", pci);
        }
        final Integer tac = lteCellInfo != null ? lteCellInfo.tac : null;
        if (tac != null) {
            out.put("LTE_TAC", tac);
        }
        final Integer mcc = lteCellInfo != null ? lteCellInfo.mcc : null;
        if (mcc != null) {
            out.put("LTE_MCC", mcc);
        }
        final Integer mnc = lteCellInfo != null ? lteCellInfo.mnc : null;
        if (mnc != null) {
            out.put("LTE_MNC", mnc);
        }
        final Integer earfcn = lteCellInfo != null ? lteCellInfo.earfcn : null;
        if (earfcn != null) {
            out.put("LTE_EARFCN", earfcn);
        }

        final Integer asu = lteCellInfo != null ? lteCellInfo.asu : null;
        if (asu != null) {
            out.put("CS_LTE_ASU", asu);
        }
        final Integer rsrq = lteCellInfo != null ? lteCellInfo.rsrq : null;
        if (rsrq != null) {
            out.put("CS_LTE_RSRQ", rsrq);
        }
        final Integer rssnr = lteCellInfo != null ? lteCellInfo.rssnr : null;
        if (rssnr != null) {
            out.put("CS_LTE_RSSNR", rssnr);
        }
        final Integer dbm = lteCellInfo != null ? lteCellInfo.dbm : null;
        if (dbm != null) {
            out.put("CS_LTE_DBM", dbm);
        }
        final Integer ltelevel = lteCellInfo != null ? lteCellInfo.level : null;
        if (ltelevel != null) {
            out.put("CS_LTE_LEVEL", ltelevel);
        }
        final Integer timingAdvance = lteCellInfo != null ? lteCellInfo.timingAdvance : null;
        if (timingAdvance != null) {
            out.put("CS_LTE_TIMING_ADVANCE", timingAdvance);
        }
        // The connection status goes under LTE_CI_CONNECTION_STATUS, a key name unlike the other
        // LTE identity keys, and is copied as a raw integer.
        final Integer connectionStatus = lteCellInfo != null ? lteCellInfo.connectionStatus : null;
        if (connectionStatus != null) {
            out.put("LTE_CI_CONNECTION_STATUS", connectionStatus);
        }
    }

    /**
     * Copies the battery readings under BT_ keys. Integer and Long values pass through unchanged,
     * and only present is encoded as 1 or 0. Level and scale are stored separately; no percentage
     * is computed here.
     */
    public final void processBatteryInformation(final BatteryInfo batteryInfo, final HashMap<String, Object> out) {
        final Integer level = batteryInfo != null ? batteryInfo.level : null;
        if (level != null) {
            out.put("BT_LEVEL", level);
        }
        final Integer scale = batteryInfo != null ? batteryInfo.scale : null;
        if (scale != null) {
            out.put("BT_SCALE", scale);
        }
        final Integer health = batteryInfo != null ? batteryInfo.health : null;
        if (health != null) {
            out.put("BT_HEALTH", health);
        }
        final Integer plugged = batteryInfo != null ? batteryInfo.plugged : null;
        if (plugged != null) {
            out.put("BT_PLUGGED", plugged);
        }
        final Integer status = batteryInfo != null ? batteryInfo.status : null;
        if (status != null) {
            out.put("BT_STATUS", status);
        }
        final String technology = batteryInfo != null ? batteryInfo.technology : null;
        if (technology != null) {
            out.put("BT_TECH", technology);
        }
        // BT_TEMP and BT_VOLT are the raw integers from the snapshot, with no scaling to degrees
        // or volts.
        final Integer temperature = batteryInfo != null ? batteryInfo.temperature : null;
        if (temperature != null) {
            out.put("BT_TEMP", temperature);
        }
        final Integer voltage = batteryInfo != null ? batteryInfo.voltage : null;
        if (voltage != null) {
            out.put("BT_VOLT", voltage);
        }
        // BT_PRESENT is 1 for true, 0 for false, and absent when batteryInfo or the flag is null.
        final Integer present =
                batteryInfo != null && batteryInfo.present != null
                        ? (batteryInfo.present ? 1 : 0)
                        : null;
        if (present != null) {
            out.put("BT_PRESENT", present);
        }
        // The current and counter readings are Longs, while the cycle count below is an Integer;
        // each keeps its boxed type in the map.
        final Long currentAverage = batteryInfo != null ? batteryInfo.currentAverage : null;
        if (currentAverage != null) {
            out.put("BT_CURRENT_AVERAGE", currentAverage);
        }
        final Long currentNow = batteryInfo != null ? batteryInfo.currentNow : null;
        if (currentNow != null) {
            out.put("BT_CURRENT_NOW", currentNow);
        }
        final Long chargeCounter = batteryInfo != null ? batteryInfo.chargeCounter : null;
        if (chargeCounter != null) {
            out.put("BT_CHARGE_COUNTER", chargeCounter);
        }
        final Long energyCounter = batteryInfo != null ? batteryInfo.energyCounter : null;
        if (energyCounter != null) {
            out.put("BT_ENERGY_COUNTER", energyCounter);
        }
        final Integer cycleCount = batteryInfo != null ? batteryInfo.cycleCount : null;
        if (cycleCount != null) {
            out.put("BT_CHARGING_CYCLE_COUNT", cycleCount);
        }
    }

    /**
     * Encodes each network capability flag as 1 or 0 under an NC_ key, copies the two bandwidth
     * integers, and passes through the capabilities string. Each key depends on its own value, so
     * a capabilities object with only some flags set produces only those keys.
     */
    public final void processNetworkCapabilities(final NetworkCapabilities2 networkCapabilities, final HashMap<String, Object> out) {
        final Integer isCaptivePortal =
                networkCapabilities != null && networkCapabilities.captivePortal != null
                        ? (networkCapabilities.captivePortal ? 1 : 0)
                        : null;
        if (isCaptivePortal != null) {
            out.put("NC_IS_CAPTIVE_PORTAL", isCaptivePortal);
        }

        final Integer isCBSAvailable =
                networkCapabilities != null && networkCapabilities.cbsAvailable != null
                        ? (networkCapabilities.cbsAvailable ? 1 : 0)
                        : null;
        if (isCBSAvailable != null) {
            out.put("NC_IS_CBS_AVAILABLE", isCBSAvailable);
        }

        final Integer isDunAvailable =
                networkCapabilities != null && networkCapabilities.dunAvailable != null
                        ? (networkCapabilities.dunAvailable ? 1 : 0)
                        : null;
        if (isDunAvailable != null) {
            out.put("NC_IS_DUN_AVAILABLE", isDunAvailable);
        }

        final Integer isEimsAvailable =
                networkCapabilities != null && networkCapabilities.eimsAvailable != null
                        ? (networkCapabilities.eimsAvailable ? 1 : 0)
                        : null;
        if (isEimsAvailable != null) {
            out.put("NC_IS_EIMS_AVAILABLE", isEimsAvailable);
        }

        final Integer isForegroundApps =
                networkCapabilities != null && networkCapabilities.foregroundApps != null
                        ? (networkCapabilities.foregroundApps ? 1 : 0)
                        : null;
        if (isForegroundApps != null) {
            out.put("NC_IS_FOREGROUND_APPS", isForegroundApps);
        }

        final Integer isFotaAvailable =
                networkCapabilities != null && networkCapabilities.fotaAvailable != null
                        ? (networkCapabilities.fotaAvailable ? 1 : 0)
                        : null;
        if (isFotaAvailable != null) {
            out.put("NC_IS_FOTA_AVAILABLE", isFotaAvailable);
        }

        final Integer isIaAvailable =
                networkCapabilities != null && networkCapabilities.iaAvailable != null
                        ? (networkCapabilities.iaAvailable ? 1 : 0)
                        : null;
        if (isIaAvailable != null) {
            out.put("NC_IS_IA_AVAILABLE", isIaAvailable);
        }

        final Integer isImsAvailable =
                networkCapabilities != null && networkCapabilities.imsAvailable != null
                        ? (networkCapabilities.imsAvailable ? 1 : 0)
                        : null;
        if (isImsAvailable != null) {
            out.put("NC_IS_IMS_AVAILABLE", isImsAvailable);
        }

        final Integer isInternetAvailable =
                networkCapabilities != null && networkCapabilities.internetAvailable != null
                        ? (networkCapabilities.internetAvailable ? 1 : 0)
                        : null;
        if (isInternetAvailable != null) {
            out.put("NC_IS_INTERNET_AVAILABLE", isInternetAvailable);
        }

        final Integer isMmsAvailable =
                networkCapabilities != null && networkCapabilities.mmsAvailable != null
                        ? (networkCapabilities.mmsAvailable ? 1 : 0)
                        : null;
        if (isMmsAvailable != null) {
            out.put("NC_IS_MMS_AVAILABLE", isMmsAvailable);
        }

        final Integer isRcsAvailable =
                networkCapabilities != null && networkCapabilities.rcsAvailable != null
                        ? (networkCapabilities.rcsAvailable ? 1 : 0)
                        : null;
        if (isRcsAvailable != null) {
            out.put("NC_IS_RCS_AVAILABLE", isRcsAvailable);
        }

        final Integer isSuplAvailable =
                networkCapabilities != null && networkCapabilities.suplAvailable != null
                        ? (networkCapabilities.suplAvailable ? 1 : 0)
                        : null;
        if (isSuplAvailable != null) {
            out.put("NC_IS_SUPL_AVAILABLE", isSuplAvailable);
        }

        final Integer isWifiP2pAvailable =
                networkCapabilities != null && networkCapabilities.wifiP2pAvailable != null
                        ? (networkCapabilities.wifiP2pAvailable ? 1 : 0)
                        : null;
        if (isWifiP2pAvailable != null) {
            out.put("NC_IS_WIFI_P2P_AVAILABLE", isWifiP2pAvailable);
        }

        final Integer isXcapAvailable =
                networkCapabilities != null && networkCapabilities.xcapAvailable != null
                        ? (networkCapabilities.xcapAvailable ? 1 : 0)
                        : null;
        if (isXcapAvailable != null) {
            out.put("NC_IS_XCAP_AVAILABLE", isXcapAvailable);
        }

        // The NOT_ keys keep the sense of their source flags: notCongested = true stores
        // NC_IS_NOT_CONGESTED = 1, so 1 means not congested and no inversion happens here.
        final Integer isNotCongested =
                networkCapabilities != null && networkCapabilities.notCongested != null
                        ? (networkCapabilities.notCongested ? 1 : 0)
                        : null;
        if (isNotCongested != null) {
            out.put("NC_IS_NOT_CONGESTED", isNotCongested);
        }

        final Integer isNotMetered =
                networkCapabilities != null && networkCapabilities.notMetered != null
                        ? (networkCapabilities.notMetered ? 1 : 0)
                        : null;
        if (isNotMetered != null) {
            out.put("NC_IS_NOT_METERED", isNotMetered);
        }

        final Integer isNotRestricted =
                networkCapabilities != null && networkCapabilities.notRestricted != null
                        ? (networkCapabilities.notRestricted ? 1 : 0)
                        : null;
        if (isNotRestricted != null) {
            out.put("NC_IS_NOT_RESTRICTED", isNotRestricted);
        }

        final Integer isNotRoaming =
                networkCapabilities != null && networkCapabilities.notRoaming != null
                        ? (networkCapabilities.notRoaming ? 1 : 0)
                        : null;
        if (isNotRoaming != null) {
            out.put("NC_IS_NOT_ROAMING", isNotRoaming);
        }

        final Integer isNotSuspended =
                networkCapabilities != null && networkCapabilities.notSuspended != null
                        ? (networkCapabilities.notSuspended ? 1 : 0)
                        : null;
        if (isNotSuspended != null) {
            out.put("NC_IS_NOT_SUSPENDED", isNotSuspended);
        }

        final Integer isNotVpn =
                networkCapabilities != null && networkCapabilities.notVpn != null
                        ? (networkCapabilities.notVpn ? 1 : 0)
                        : null;
        if (isNotVpn != null) {
            out.put("NC_IS_NOT_VPN", isNotVpn);
        }

        final Integer isTrusted =
                networkCapabilities != null && networkCapabilities.trusted != null
                        ? (networkCapabilities.trusted ? 1 : 0)
                        : null;
        if (isTrusted != null) {
            out.put("NC_IS_TRUSTED", isTrusted);
        }

        final Integer isValidated =
                networkCapabilities != null && networkCapabilities.validated != null
                        ? (networkCapabilities.validated ? 1 : 0)
                        : null;
        if (isValidated != null) {
            out.put("NC_IS_VALIDATED", isValidated);
        }

        // Each transport flag is stored on its own, so several NC_IS_TRANSPORT_ keys can be 1 in
        // the same result.
        final Integer isTransportBluetooth =
                networkCapabilities != null && networkCapabilities.transportBluetooth != null
                        ? (networkCapabilities.transportBluetooth ? 1 : 0)
                        : null;
        if (isTransportBluetooth != null) {
            out.put("NC_IS_TRANSPORT_BLUETOOTH", isTransportBluetooth);
        }

        final Integer isTransportCellular =
                networkCapabilities != null && networkCapabilities.transportCellular != null
                        ? (networkCapabilities.transportCellular ? 1 : 0)
                        : null;
        if (isTransportCellular != null) {
            out.put("NC_IS_TRANSPORT_CELLULAR", isTransportCellular);
        }

        final Integer isTransportEthernet =
                networkCapabilities != null && networkCapabilities.transportEthernet != null
                        ? (networkCapabilities.transportEthernet ? 1 : 0)
                        : null;
        if (isTransportEthernet != null) {
            out.put("NC_IS_TRANSPORT_ETHERNET", isTransportEthernet);
        }

        final Integer isTransportLowPan =
                networkCapabilities != null && networkCapabilities.transportLowpan != null
                        ? (networkCapabilities.transportLowpan ? 1 : 0)
                        : null;
        if (isTransportLowPan != null) {
            out.put("NC_IS_TRANSPORT_LOWPAN", isTransportLowPan);
        }

        final Integer isTransportVpn =
                networkCapabilities != null && networkCapabilities.transportVpn != null
                        ? (networkCapabilities.transportVpn ? 1 : 0)
                        : null;
        if (isTransportVpn != null) {
            out.put("NC_IS_TRANSPORT_VPN", isTransportVpn);
        }

        final Integer isTransportWifi =
                networkCapabilities != null && networkCapabilities.transportWifi != null
                        ? (networkCapabilities.transportWifi ? 1 : 0)
                        : null;
        if (isTransportWifi != null) {
            out.put("NC_IS_TRANSPORT_WIFI", isTransportWifi);
        }

        final Integer isTransportWifiAware =
                networkCapabilities != null && networkCapabilities.transportWifiAware != null
                        ? (networkCapabilities.transportWifiAware ? 1 : 0)
                        : null;
        if (isTransportWifiAware != null) {
            out.put("NC_IS_TRANSPORT_WIFI_AWARE", isTransportWifiAware);
        }

        // Bandwidth values are copied as the integers held in the snapshot, with no unit
        // conversion.
        final Integer upstreamBandwidthKbps = networkCapabilities != null ? networkCapabilities.upstreamBandwidthKbps : null;
        if (upstreamBandwidthKbps != null) {
            out.put("NC_UPSTREAM_BANDWIDTH_KBPS", upstreamBandwidthKbps);
        }

        final Integer downstreamBandwidthKbps = networkCapabilities != null ? networkCapabilities.downstreamBandwidthKbps : null;
        if (downstreamBandwidthKbps != null) {
            out.put("NC_DOWNSTREAM_BANDWIDTH_KBPS", downstreamBandwidthKbps);
        }

        final Integer isNetworkEnterprise =
                networkCapabilities != null && networkCapabilities.networkEnterprise != null
                        ? (networkCapabilities.networkEnterprise ? 1 : 0)
                        : null;
        if (isNetworkEnterprise != null) {
            out.put("NC_IS_NETWORK_ENTERPRISE", isNetworkEnterprise);
        }

        final Integer isConnectedToHeadUnit =
                networkCapabilities != null && networkCapabilities.connectedToHeadUnit != null
                        ? (networkCapabilities.connectedToHeadUnit ? 1 : 0)
                        : null;
        if (isConnectedToHeadUnit != null) {
            out.put("NC_IS_CONNECTED_TO_HEAD_UNIT", isConnectedToHeadUnit);
        }

        // The capabilities string is stored as is under NC_CAPABILITIES, next to the separate flag
        // keys, and is not parsed.
        final String capabilities = networkCapabilities != null ? networkCapabilities.capabilities : null;
        if (capabilities != null) {
            out.put("NC_CAPABILITIES", capabilities);
        }
    }

    /**
     * Adds CONNECTION_ID and CONNECTION_START_TIME when the connection and each value are
     * non-null. The values are stored as read from the object, without boxing changes.
     */
    public final void processConnectionState(final DeviceConnection connectionState, final HashMap<String, Object> out) {
        if (connectionState != null && connectionState.id != null) {
            out.put("CONNECTION_ID", connectionState.id);
        }

        if (connectionState != null && connectionState.startTime != null) {
            out.put("CONNECTION_START_TIME", connectionState.startTime);
        }
    }

    /**
     * Calls each storage and RAM getter once and stores the Long it returns. A null result or a
     * null storageInfo drops that key, and free and used values are not added together into a
     * total.
     */
    public final void processStorageInfo(final DeviceInfoCoreResult storageInfo, final HashMap<String, Object> out) {
        final Long deviceStorageFreeBytes = storageInfo != null ? storageInfo.getStorageFreeBytes() : null;
        if (deviceStorageFreeBytes != null) {
            out.put("DEVICE_STORAGE_FREE_BYTES", deviceStorageFreeBytes);
        }

        final Long deviceStorageUsedBytes = storageInfo != null ? storageInfo.getStorageUsedBytes() : null;
        if (deviceStorageUsedBytes != null) {
            out.put("DEVICE_STORAGE_USED_BYTES", deviceStorageUsedBytes);
        }

        final Long deviceRamFreeBytes = storageInfo != null ? storageInfo.getRamFreeBytes() : null;
        if (deviceRamFreeBytes != null) {
            out.put("DEVICE_RAM_FREE_BYTES", deviceRamFreeBytes);
        }

        final Long deviceRamUsedBytes = storageInfo != null ? storageInfo.getRamUsedBytes() : null;
        if (deviceRamUsedBytes != null) {
            out.put("DEVICE_RAM_USED_BYTES", deviceRamUsedBytes);
        }
    }

    /**
     * Adds the light reading as a Float under LIGHT and its accuracy as an Integer under
     * LIGHT_ACC, each only when present.
     */
    public final void processLightSensorInfo(final LightSensorInfo lightSensorInfo, final HashMap<String, Object> out) {
        final Float lightSensorValue = lightSensorInfo != null ? lightSensorInfo.value : null;
        if (lightSensorValue != null) {
            out.put("LIGHT", lightSensorValue);
        }

        // The accuracy is written independently of the reading, so LIGHT_ACC can appear without
        // LIGHT.
        final Integer lightSensorValueAccuracy = lightSensorInfo != null ? lightSensorInfo.accuracy : null;
        if (lightSensorValueAccuracy != null) {
            out.put("LIGHT_ACC", lightSensorValueAccuracy);
        }
    }
}
