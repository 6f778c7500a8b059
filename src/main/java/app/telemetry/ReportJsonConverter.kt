/*
 * Converts CoreSample objects to and from flat org.json JSONObjects for telemetry reports.
 * serialize and deserialize hand off to toJson and parseSnapshot. toJson starts from the base
 * codec's output and adds report keys. parseSnapshot first runs parseBase, then reads the same
 * keys back, using the parseBase result as receiver for the device, brand, OS, timestamp, session
 * and uptime values. Most sub-records travel as JSON text held in a string property, so the reader
 * parses each one separately and turns a malformed section into null. Required top-level fields
 * are read with get* calls whose JSONException escapes to the caller.
 */
package app.telemetry

import org.json.JSONException
import org.json.JSONObject

// Converter from Bean <-> JSON.
internal class ReportJsonConverter : JsonCodec2<CoreSample>() {

    /**
     * Entry point for the writing direction; all real work happens in toJson, which layers this
     * class's keys on top of the base codec's fields.
     */
    override fun serialize(o: CoreSample): JSONObject = toJson(o)

    /**
     * Entry point for the reading direction; parseSnapshot can throw JSONException when a required
     * top-level key is missing, and this override passes that exception straight on.
     */
    override fun deserialize(o: JSONObject): CoreSample = parseSnapshot(o)

    // ---------- BEAN ===> JSON ---------------------------
    fun toJson(u: CoreSample): JSONObject {
        // Calls the base class implementation explicitly. A plain serialize(u) would resolve to
        // the override above and recurse through toJson forever. The returned object already holds
        // the base fields, and every put below adds to or replaces keys in it.
        val json = super.serialize(u)

        // The scalar report fields are written without null checks. parseSnapshot reads each of
        // them with a get* call, so a document lacking any of these keys fails to parse as a
        // whole.
        json.put("app_version", u.appVersion)
        json.put("device_sdk_int", u.deviceSdkInt)
        json.put("app_version", u.appVersion)
        json.put("CLIENT_VRS_CODE", u.clientVrsCode)
        json.put("DC_VRS_CODE", u.dcVrsCode)
        json.put("ANDROID_VRS", u.androidVrs)
        json.put("DB_VRS_CODE", u.dbVrsCode)
        json.put("REPORT_CONFIG_REVISION", u.reportConfigRevision)
        json.put("REPORT_CONFIG_ID", u.reportConfigId)
        json.put("CONFIG_HASH", u.configHash)
        json.put("COHORT_ID", u.cohortId)
        // Sub-records are stored as their own JSON text, not as nested JSONObjects. For example
        // SERVICE_STATE holds a string such as "{\"is_manual\":false,\"is_roaming\":true}", which
        // parseSnapshot turns back into an object with JSONObject(it). A null sub-record or a null
        // toJsonString result leaves the key out entirely.
        u.serviceState?.toJsonString()?.let {
            json.put("SERVICE_STATE", it)
        }
        u.permissionState?.toJsonString()?.let {
            json.put("PERMISSION_STATE", it)
        }
        u.locationData?.toJsonString()?.let {
            json.put("LOCATION_DATA", it)
        }
        // Location settings have no toJsonString of their own, so the text is built inline. With
        // locationEnabled = true the stored string is "{\"location_enabled\":true}". With
        // locationEnabled = null it is "{}", which still parses back to LocationSettings(null), so
        // the null survives a round trip.
        u.locationSettings?.let {
            val obj = JSONObject().apply {
                // Nur nicht-null schreiben
                it.locationEnabled?.let { jsonVal -> put("location_enabled", jsonVal) }
            }
            obj.toString()
        }?.let {
            json.put("LOCATION_SETTINGS", it)
        }
        u.subscriptions?.toJsonString()?.let {
            json.put("SUBSCRIPTIONS", it)
        }
        u.telephonyData?.toJsonString()?.let {
            json.put("TELEPHONY_DATA", it)
        }
        // These values are written as they are rather than as sub-record text. On the reading side
        // cellsInfo comes back through optString, and networkConnectionType through optInt.
        u.cellsInfo?.let { json.put("CELLS_INFO", it) }
        u.networkConnectionType?.let { json.put("NETWORK_CONNECTION_TYPE", it) }
        u.systemStatus?.toJsonString()?.let {
            json.put("SYSTEM_STATUS", it)
        }
        // The experimental payload is passed through untouched. parseSnapshot also reads it back
        // as a plain string without parsing its contents.
        u.experimental?.let {
            json.put("EXPERIMENTAL", it)
        }
        u.wifiStatus?.toJsonString()?.let {
            json.put("WIFI_STATUS", it)
        }
        u.dhcpStatus?.toJsonString()?.let {
            json.put("DHCP_STATUS", it)
        }
        u.networkCapability?.toJsonString()?.let {
            json.put("NETWORK_CAPABILITY", it)
        }
        u.batteryStatus?.toJsonString()?.let {
            json.put("BATTERY_STATUS", it)
        }
        u.cellInfoGsm?.toJsonString()?.let {
            json.put("CELL_INFO_GSM", it)
        }
        u.cellInfoLte?.toJsonString()?.let {
            json.put("CELL_INFO_LTE", it)
        }
        u.cellInfoCdma?.toJsonString()?.let {
            json.put("CELL_INFO_CDMA", it)
        }
        u.cellInfoWcdma?.toJsonString()?.let {
            json.put("CELL_INFO_WCDMA", it)
        }
        u.simCarrier?.toJsonString()?.let {
            json.put("SIM_CARRIER", it)
        }
        u.screenStatus?.toJsonString()?.let {
            json.put("SCREEN_STATUS", it)
        }
        u.esimStatus?.toJsonString()?.let {
            json.put("ESIM_STATUS", it)
        }
        u.deviceSettings?.toJsonString()?.let {
            json.put("DEVICE_SETTINGS", it)
        }
        u.signalStrengthFields?.toJsonString()?.let {
            json.put("SIGNAL_STRENGTH_FIELDS", it)
        }
        u.dataUsage?.toJsonString()?.let {
            json.put("DATA_USAGE", it)
        }
        u.telephonyDisplayInfo?.toJsonString()?.let {
            json.put("TELEPHONY_DISPLAY_INFO", it)
        }
        u.physicalChannelConfig?.toJsonString()?.let {
            json.put("TELEPHONY_PHYSICAL_CHANNEL_CONFIG", it)
        }
        // Absent when null; the reader uses JsonHelpers.optLong for this key.
        u.elapsedRealTime?.let {
            json.put("ELAPSED_REAL_TIME", it)
        }
        // Written even when other optional fields are skipped. parseSnapshot reads AUDIO_MODE with
        // getInt, so this key is required for deserialization.
        json.put("AUDIO_MODE", u.audioMode)
        // DEVICE_CONNECTION and LIGHT_SENSOR are put as their objects, while the reader fetches
        // them through JsonHelpers.optString and parses the result as JSON text. Any change to
        // either side must keep those two representations compatible.
        u.deviceConnection?.let {
            json.put("DEVICE_CONNECTION", it)
        }
        u.lightSensor?.let {
            json.put("LIGHT_SENSOR", it)
        }
        // Only written when known; the reader delegates to JsonHelpers.isConnected rather than
        // reading this key directly here.
        u.isConnected?.let {
            json.put("IS_CONNECTED", it)
        }
        return json
    }

    // ========== JSON ===> STRUCT ==========================================
    fun parseSnapshot(json: JSONObject): CoreSample = parseBase(json).run {
        // Everything inside run has the parseBase result as receiver, which is where deviceModel,
        // deviceBrand, deviceName, timestamp(), sessionId() and uptimeMillis() used in the final
        // constructor come from. These getString/getLong/getInt reads sit outside any try block. A
        // missing key therefore throws JSONException out of parseSnapshot, as does a value the
        // getter cannot convert.
        val deviceSdkInt = json.getString("device_sdk_int")
        val androidVrs = json.getString("ANDROID_VRS")

        val appVersion = json.getString("app_version")
        // The client version code is read as a Long, while DB_VRS_CODE and the two config numbers
        // below are read as Int.
        val clientVrsCode = json.getLong("CLIENT_VRS_CODE")
        val dcVrsCode = json.getString("DC_VRS_CODE")
        val dbVrsCode = json.getInt("DB_VRS_CODE")

        val reportConfigRevision = json.getInt("REPORT_CONFIG_REVISION")
        val reportConfigId = json.getInt("REPORT_CONFIG_ID")
        val configHash = json.getString("CONFIG_HASH")
        val cohortId = json.getString("COHORT_ID")

        // The has check makes an absent key become null instead of the empty string that optString
        // would return for a missing key.
        val cellsInfo: String? =
            if (json.has("CELLS_INFO")) json.optString("CELLS_INFO") else null

        // Unlike the other optional fields, this one never becomes null. An absent or non-numeric
        // NETWORK_CONNECTION_TYPE yields -1 because of optInt's default, even though the declared
        // type is nullable.
        val networkConnectionType: Int? = json.optInt("NETWORK_CONNECTION_TYPE", -1)

        // Same two-step pattern as most sections below: fetch the raw text only if the key exists,
        // then decode it. Absent key, empty string and whitespace-only string all end as a null
        // section.
        val serviceStateRaw: String? =
            if (json.has("SERVICE_STATE")) json.optString("SERVICE_STATE") else null
        // Both conditions test the same thing. The string passes only if it contains at least one
        // non-whitespace character; "" or "  " yields null without trying to parse.
        val serviceState: ServiceState2? = serviceStateRaw?.takeIf {
            it.isNotBlank() && !it.isBlank()
        }?.let {
            // A JSONException here covers both text that is not a JSON object and missing required
            // inner fields. It nulls only serviceState, while the rest of the snapshot still
            // parses.
            try {
                JSONObject(it).run {
                    // is_manual and is_roaming are required. If either is missing or not a
                    // boolean, getBoolean throws and the whole ServiceState2 is discarded, even
                    // when the optional fields are fine.
                    val isManual: Boolean = getBoolean("is_manual")
                    val operatorAlphaLong: String? =
                        if (has("operator_alpha_long")) optString("operator_alpha_long") else null
                    val operatorNumeric: String? =
                        if (has("operator_numeric")) optString("operator_numeric") else null
                    val isRoaming: Boolean = getBoolean("is_roaming")
                    // Optional inner fields keep the has-then-opt shape: absent means null. A
                    // present value that cannot be converted gives the opt default (0 for optInt,
                    // false for optBoolean, 0 for optLong) rather than null.
                    val state: Int? = if (has("state")) optInt("state") else null
                    val isUsingCarrierAggregation: Boolean? =
                        if (has("is_using_carrier_aggregation")) optBoolean("is_using_carrier_aggregation") else null
                    val serviceStateContent: String? =
                        if (has("service_state_content")) optString("service_state_content") else null
                    val cellBandwidths: String? =
                        if (has("cell_bandwidths")) optString("cell_bandwidths") else null
                    // The update time is read as a Long so millisecond-scale values are not
                    // truncated to Int.
                    val serviceStateUpdateTime: Long? =
                        if (has("service_state_update_time")) optLong("service_state_update_time") else null
                    val networkRegistrationInfo: String? =
                        if (has("network_registration_info")) optString("network_registration_info") else null

                    // Built only after every read above has succeeded, so a partial ServiceState2
                    // is never produced.
                    ServiceState2(
                        isManual = isManual,
                        operatorAlphaLong = operatorAlphaLong,
                        operatorNumeric = operatorNumeric,
                        isRoaming = isRoaming,
                        state = state,
                        isUsingCarrierAggregation = isUsingCarrierAggregation,
                        serviceStateContent = serviceStateContent,
                        cellBandwidths = cellBandwidths,
                        serviceStateUpdateTime = serviceStateUpdateTime,
                        networkRegistrationInfo = networkRegistrationInfo,
                    )
                }
            } catch (e: JSONException) {
                // Malformed service state text degrades to null instead of failing the whole
                // snapshot.
                null
            }
        }
        // Permission flags are decoded with stricter rules than the other sections. All five keys
        // are required, and each value may be an Int or a Boolean.
        val permissionStateRaw: String? =
            if (json.has("PERMISSION_STATE")) json.optString("PERMISSION_STATE") else null
        val permissionState: PermissionState2? = permissionStateRaw?.takeIf {
            it.isNotBlank() && !it.isBlank()
        }?.let {
            try {
                JSONObject(it).run {
                    // Ein Int zählt nur bei 0 als true, sonst muss ein Boolean vorliegen
                    fun Any?.toBoolean01(): Boolean = if (this is Int) this == 0 else this as Boolean

                    // get throws JSONException for a missing key, so a single absent permission
                    // key makes permissionState null rather than defaulting that flag.
                    val hasReadPhoneState = get("has_read_phone_state").toBoolean01()
                    val hasReadBasicPhoneState = get("has_read_basic_phone_state").toBoolean01()
                    val hasFineLocation = get("has_fine_location").toBoolean01()
                    val hasCoarseLocation = get("has_coarse_location").toBoolean01()
                    val hasAccessBackgroundLocation = get("has_access_background_location").toBoolean01()

                    // Constructed only when all five flags were decoded, so every field of the
                    // result is a concrete Boolean.
                    PermissionState2(
                        hasReadPhoneState = hasReadPhoneState,
                        hasReadBasicPhoneState = hasReadBasicPhoneState,
                        hasFineLocation = hasFineLocation,
                        hasCoarseLocation = hasCoarseLocation,
                        hasAccessBackgroundLocation = hasAccessBackgroundLocation
                    )
                }
            } catch (e: JSONException) {
                // Any JSONException from the block above, including a missing key, ends with
                // permissionState as null.
                e.toString()
                null
            }
        }

        // No blank check is applied here. ConnectionLocation.fromJson receives the raw text as it
        // is, or null when the key is absent, and its own handling decides the result.
        val locationData = if (json.has("LOCATION_DATA")) json.optString("LOCATION_DATA") else null
        val connectionLocation = ConnectionLocation.fromJson(locationData)

        val locationSettingsRaw: String? =
            if (json.has("LOCATION_SETTINGS")) json.optString("LOCATION_SETTINGS") else null
        // Mirrors the inline writer in toJson. "{}" passes the blank check and yields
        // LocationSettings(null), while an absent key yields null for the whole section.
        val locationSettings: LocationSettings? = locationSettingsRaw?.takeIf {
            it.isNotBlank() && !it.isBlank()
        }?.let {
            try {
                JSONObject(it).run {
                    val locationEnabled: Boolean? =
                        if (has("location_enabled")) optBoolean("location_enabled") else null
                    LocationSettings(locationEnabled)
                }
            } catch (e: JSONException) {
                null
            }
        }
        val subscriptionsRaw: String? =
            if (json.has("SUBSCRIPTIONS")) json.optString("SUBSCRIPTIONS") else null
        // Every subscription field is optional, so only text that is not a JSON object makes this
        // section null. Missing keys just leave their fields null.
        val subscriptions: SubscriptionsInfo? = subscriptionsRaw?.takeIf {
            it.isNotBlank() && !it.isBlank()
        }?.let {
            try {
                JSONObject(it).run {
                    // Counts, ids and slot numbers are read as Int. A present but non-numeric
                    // value becomes 0, not null.
                    val activeCount: Int? = if (has("active_count")) optInt("active_count") else null
                    val carrierName: String? = if (has("carrier_name")) optString("carrier_name") else null
                    val dataRoaming: Int? = if (has("data_roaming")) optInt("data_roaming") else null
                    val displayName: String? = if (has("display_name")) optString("display_name") else null
                    val subscriptionId: Int? = if (has("subscription_id")) optInt("subscription_id") else null
                    val isDataSim: Boolean? = if (has("is_data_sim")) optBoolean("is_data_sim") else null
                    val isDefaultSim: Boolean? = if (has("is_default_sim")) optBoolean("is_default_sim") else null
                    val isSmsSim: Boolean? = if (has("is_sms_sim")) optBoolean("is_sms_sim") else null
                    val isVoiceSim: Boolean? = if (has("is_voice_sim")) optBoolean("is_voice_sim") else null
                    // The MCC/MNC list is kept as a single string exactly as stored; it is not
                    // split here.
                    val mccmncList: String? = if (has("mccmnc_list")) optString("mccmnc_list") else null
                    val networkId: String? = if (has("network_id")) optString("network_id") else null
                    val slotIndex: Int? = if (has("slot_index")) optInt("slot_index") else null
                    val cardId: Int? = if (has("card_id")) optInt("card_id") else null
                    val isEmbedded: Boolean? = if (has("is_embedded")) optBoolean("is_embedded") else null
                    val activeDataId: Int? = if (has("active_data_id")) optInt("active_data_id") else null

                    // Named arguments keep each decoded value tied to its field regardless of
                    // parameter order.
                    SubscriptionsInfo(
                        activeCount = activeCount,
                        carrierName = carrierName,
                        dataRoaming = dataRoaming,
                        displayName = displayName,
                        subscriptionId = subscriptionId,
                        isDataSim = isDataSim,
                        isDefaultSim = isDefaultSim,
                        isSmsSim = isSmsSim,
                        isVoiceSim = isVoiceSim,
                        mccmncList = mccmncList,
                        networkId = networkId,
                        slotIndex = slotIndex,
                        cardId = cardId,
                        isEmbedded = isEmbedded,
                        activeDataId = activeDataId
                    )
                }
            } catch (e: JSONException) {
                // Malformed subscription text nulls only this section.
                null
            }
        }
        val telephonyDataRaw: String? =
            if (json.has("TELEPHONY_DATA")) json.optString("TELEPHONY_DATA") else null
        // Telephony data mixes required and optional inner fields, so a missing required one drops
        // the whole TelephonyData.
        val telephonyData: TelephonyData? = telephonyDataRaw?.takeIf {
            it.isNotBlank() && !it.isBlank()
        }?.let {
            try {
                JSONObject(it).run {
                    // call_state, data_activity, data_state and is_network_roaming are mandatory.
                    // getInt/getBoolean throw when any of them is absent, and the catch below then
                    // returns null for the section.
                    val callState: Int = getInt("call_state")
                    val dataActivity: Int = getInt("data_activity")
                    val dataState: Int = getInt("data_state")
                    val isNetworkRoaming: Boolean = getBoolean("is_network_roaming")

                    // Operator codes and names are optional strings that stay null when their keys
                    // are missing.
                    val networkOperator: String? = if (has("network_operator")) optString("network_operator") else null
                    val simOperator: String? = if (has("sim_operator")) optString("sim_operator") else null
                    val networkOperatorName: String? = if (has("network_operator_name")) optString("network_operator_name") else null
                    val simOperatorName: String? = if (has("sim_operator_name")) optString("sim_operator_name") else null

                    // Network type and modem counts are optional Ints, null when absent.
                    val networkType: Int? = if (has("network_type")) optInt("network_type") else null
                    val voiceNetworkType: Int? = if (has("voice_network_type")) optInt("voice_network_type") else null
                    val activeModemCount: Int? = if (has("active_modem_count")) optInt("active_modem_count") else null
                    val supportedModemCount: Int? = if (has("supported_modem_count")) optInt("supported_modem_count") else null

                    val isDataCapable: Boolean? = if (has("is_data_capable")) optBoolean("is_data_capable") else null
                    val isDataConnectionAllowed: Boolean? = if (has("is_data_connection_allowed")) optBoolean("is_data_connection_allowed") else null
                    // Reasons, PLMN lists, DNS servers and purchasable capabilities are kept as
                    // single strings; any inner structure is left to the consumer.
                    val dataDisabledReasons: String? = if (has("data_disabled_reasons")) optString("data_disabled_reasons") else null
                    val capabilitySlicingSupported: Boolean? = if (has("capability_slicing_supported")) optBoolean("capability_slicing_supported") else null
                    val equivalentHomePlmns: String? = if (has("equivalent_home_plmns")) optString("equivalent_home_plmns") else null
                    val isActiveNetworkMetered: Boolean? = if (has("is_active_network_metered")) optBoolean("is_active_network_metered") else null
                    val restrictBackgroundStatus: Int? = if (has("restrict_background_status")) optInt("restrict_background_status") else null
                    val simState: Int? = if (has("sim_state")) optInt("sim_state") else null
                    val simGroupIdLevel1: String? = if (has("sim_group_id_level1")) optString("sim_group_id_level1") else null
                    val accessPointName: String? = if (has("access_point_name")) optString("access_point_name") else null
                    val dnsServers: String? = if (has("dns_servers")) optString("dns_servers") else null
                    val premiumCapabilityAvailableForPurchase: String? = if (has("premium_capability_available_for_purchase")) optString("premium_capability_available_for_purchase") else null
                    val isDataEnabled: Boolean? = if (has("is_data_enabled")) optBoolean("is_data_enabled") else null

                    // Every value passed here was decoded successfully, because any exception
                    // skips construction.
                    TelephonyData(
                        callState = callState,
                        dataActivity = dataActivity,
                        dataState = dataState,
                        isNetworkRoaming = isNetworkRoaming,

                        networkOperator = networkOperator,
                        simOperator = simOperator,
                        networkOperatorName = networkOperatorName,
                        simOperatorName = simOperatorName,

                        networkType = networkType,
                        voiceNetworkType = voiceNetworkType,
                        activeModemCount = activeModemCount,
                        supportedModemCount = supportedModemCount,

                        isDataCapable = isDataCapable,
                        isDataConnectionAllowed = isDataConnectionAllowed,
                        dataDisabledReasons = dataDisabledReasons,
                        capabilitySlicingSupported = capabilitySlicingSupported,
                        equivalentHomePlmns = equivalentHomePlmns,
                        isActiveNetworkMetered = isActiveNetworkMetered,
                        restrictBackgroundStatus = restrictBackgroundStatus,
                        simState = simState,
                        simGroupIdLevel1 = simGroupIdLevel1,
                        accessPointName = accessPointName,
                        dnsServers = dnsServers,
                        premiumCapabilityAvailableForPurchase = premiumCapabilityAvailableForPurchase,
                        isDataEnabled = isDataEnabled
                    )
                }
            } catch (e: JSONException) {
                // A malformed or incomplete TELEPHONY_DATA string yields null here while the rest
                // of the snapshot continues.
                null
            }
        }


        // Read back as opaque text, matching toJson, which writes EXPERIMENTAL without encoding
        // it.
        val experimental: String? =
            if (json.has("EXPERIMENTAL")) json.optString("EXPERIMENTAL") else null
        val systemStatusRaw: String? =
            if (json.has("SYSTEM_STATUS")) json.optString("SYSTEM_STATUS") else null
        // All system status fields are optional, so the result is null only for absent, blank or
        // unparseable text.
        val systemStatus: SystemStatus? = systemStatusRaw?.takeIf {
            it.isNotBlank() && !it.isBlank()
        }?.let {
            try {
                JSONObject(it).run {
                    // Each flag uses the has check so "unknown" (null) stays distinct from false.
                    val foregroundAppProcess: Boolean? =
                        if (has("foreground_app_process")) optBoolean("foreground_app_process") else null
                    val isDeviceIdle: Boolean? =
                        if (has("is_device_idle")) optBoolean("is_device_idle") else null
                    val isPowerSaveMode: Boolean? =
                        if (has("is_power_save_mode")) optBoolean("is_power_save_mode") else null
                    val isAppInactive: Boolean? =
                        if (has("is_app_inactive")) optBoolean("is_app_inactive") else null
                    // The standby bucket is kept as the stored Int, without mapping it to named
                    // values here.
                    val appStandbyBucket: Int? =
                        if (has("app_standby_bucket")) optInt("app_standby_bucket") else null
                    val isIgnoringBatteryOptimizations: Boolean? =
                        if (has("is_ignoring_battery_optimizations")) optBoolean("is_ignoring_battery_optimizations") else null

                    // Nothing here is required, so a valid but empty object "{}" gives a
                    // SystemStatus with all fields null.
                    SystemStatus(
                        foregroundAppProcess = foregroundAppProcess,
                        isDeviceIdle = isDeviceIdle,
                        isPowerSaveMode = isPowerSaveMode,
                        isAppInactive = isAppInactive,
                        appStandbyBucket = appStandbyBucket,
                        isIgnoringBatteryOptimizations = isIgnoringBatteryOptimizations
                    )
                }
            } catch (e: JSONException) {
                // Unparseable system status text becomes null.
                null
            }
        }

        // Wi-Fi status decoding is delegated to WifiStatus.fromJson, which receives the raw string
        // or null with no blank filtering applied first.
        val wifiStatusRaw: String? =
            if (json.has("WIFI_STATUS")) json.optString("WIFI_STATUS") else null
        val wifiStatus = WifiStatus.fromJson(wifiStatusRaw)

        val dhcpStatusRaw: String? =
            if (json.has("DHCP_STATUS")) json.optString("DHCP_STATUS") else null
        // DHCP values are decoded locally and all of them are optional.
        val dhcpStatus: DhcpStatus? = dhcpStatusRaw?.takeIf {
            it.isNotBlank() && !it.isBlank()
        }?.let {
            try {
                JSONObject(it).run {
                    // Addresses, the lease duration and the netmask are read as Int, so each stays
                    // in the numeric form it was stored in; no conversion to dotted text happens
                    // here.
                    val dns1: Int? = if (has("dns1")) optInt("dns1") else null
                    val dns2: Int? = if (has("dns2")) optInt("dns2") else null
                    val gateway: Int? = if (has("gateway")) optInt("gateway") else null
                    val dhcpIp: Int? = if (has("dhcp_ip")) optInt("dhcp_ip") else null
                    val leaseDur: Int? = if (has("lease_dur")) optInt("lease_dur") else null
                    val netmask: Int? = if (has("netmask")) optInt("netmask") else null
                    val serverAddress: Int? = if (has("server_address")) optInt("server_address") else null

                    // Fields whose keys were absent remain null in the result.
                    DhcpStatus(
                        dns1 = dns1,
                        dns2 = dns2,
                        gateway = gateway,
                        dhcpIp = dhcpIp,
                        leaseDur = leaseDur,
                        netmask = netmask,
                        serverAddress = serverAddress
                    )
                }
            } catch (e: JSONException) {
                // Malformed DHCP text makes only dhcpStatus null.
                null
            }
        }

        // The next sections share one shape: optional raw text goes to the target type's own
        // fromJson, which handles null and blank input itself. No local try block surrounds these
        // calls.
        val networkCapabilityRaw: String? =
            if (json.has("NETWORK_CAPABILITY")) json.optString("NETWORK_CAPABILITY") else null
        val networkCapability = NetworkCapability.fromJson(networkCapabilityRaw)

        val batteryStatusRaw: String? =
            if (json.has("BATTERY_STATUS")) json.optString("BATTERY_STATUS") else null
        val batteryStatus = BatteryStatus.fromJson(batteryStatusRaw)

        // One key per radio technology; each is decoded independently, so any subset may be
        // present.
        val cellInfoGsmRaw: String? =
            if (json.has("CELL_INFO_GSM")) json.optString("CELL_INFO_GSM") else null
        val cellInfoGsm = CellInfoGsm2.fromJson(cellInfoGsmRaw)

        val cellInfoLteRaw: String? =
            if (json.has("CELL_INFO_LTE")) json.optString("CELL_INFO_LTE") else null
        val cellInfoLte = CellInfoLte2.fromJson(cellInfoLteRaw)

        val cellInfoCdmaRaw: String? =
            if (json.has("CELL_INFO_CDMA")) json.optString("CELL_INFO_CDMA") else null
        val cellInfoCdma = CellInfoCdma.fromJson(cellInfoCdmaRaw)

        val cellInfoWcdmaRaw: String? =
            if (json.has("CELL_INFO_WCDMA")) json.optString("CELL_INFO_WCDMA") else null
        val cellInfoWcdma = CellInfoWcdma2.fromJson(cellInfoWcdmaRaw)

        // SIM carrier data follows the same delegate-to-fromJson path.
        val simCarrierRaw: String? =
            if (json.has("SIM_CARRIER")) json.optString("SIM_CARRIER") else null
        val simCarrier = SimCarrier.fromJson(simCarrierRaw)

        val screenStatusRaw: String? =
            if (json.has("SCREEN_STATUS")) json.optString("SCREEN_STATUS") else null
        // Screen status is decoded locally with two optional flags.
        val screenStatus: ScreenStatus? = screenStatusRaw?.takeIf {
            it.isNotBlank() && !it.isBlank()
        }?.let {
            try {
                JSONObject(it).run {
                    val isScreenOn: Boolean? =
                        if (has("is_screen_on")) optBoolean("is_screen_on") else null
                    val isScreenLocked: Boolean? =
                        if (has("is_screen_locked")) optBoolean("is_screen_locked") else null

                    // Either flag may be null, meaning the key was not present in the stored text.
                    ScreenStatus(
                        isScreenOn = isScreenOn,
                        isScreenLocked = isScreenLocked
                    )
                }
            } catch (e: JSONException) {
                // Malformed screen status text becomes null.
                null
            }
        }

        val esimStatusRaw: String? =
            if (json.has("ESIM_STATUS")) json.optString("ESIM_STATUS") else null
        // eSIM status has three optional fields and is decoded locally.
        val esimStatus: EsimStatus? = esimStatusRaw?.takeIf {
            it.isNotBlank() && !it.isBlank()
        }?.let {
            try {
                JSONObject(it).run {
                    val esimIsEnabled: Boolean? =
                        if (has("esim_is_enabled")) optBoolean("esim_is_enabled") else null
                    val esimOsVersion: String? =
                        if (has("esim_os_version")) optString("esim_os_version") else null
                    // The card id is read as Int, so a present but non-numeric value becomes 0.
                    val esimCardIdForDefaultEuicc: Int? =
                        if (has("esim_card_id_for_default_euicc")) optInt("esim_card_id_for_default_euicc") else null

                    EsimStatus(
                        esimIsEnabled = esimIsEnabled,
                        esimOsVersion = esimOsVersion,
                        esimCardIdForDefaultEuicc = esimCardIdForDefaultEuicc
                    )
                }
            } catch (e: JSONException) {
                // Malformed eSIM text yields null for this section only.
                null
            }
        }

        // From here on the raw-text lookup goes through JsonHelpers.optString instead of the
        // inline has/optString pair used above. The decoded values are then filtered or delegated
        // as before.
        val deviceSettingsRaw: String? =
            JsonHelpers.optString(json, "DEVICE_SETTINGS")
        val deviceSettings = DeviceSettings.fromJson(deviceSettingsRaw)

        val signalStrengthFieldsRaw: String? =
            JsonHelpers.optString(json, "SIGNAL_STRENGTH_FIELDS")
        // Signal strength decoding is delegated entirely to SignalStrength2.fromJson.
        val signalStrengthFields = SignalStrength2.fromJson(signalStrengthFieldsRaw)

        val dataUsageRaw: String? =
            JsonHelpers.optString(json, "DATA_USAGE")

        // Data usage is likewise delegated, receiving whatever JsonHelpers.optString returned.
        val dataUsage = DataUsage.fromJson(dataUsageRaw)
        val telephonyDisplayInfoRaw: String? =
            JsonHelpers.optString(json, "TELEPHONY_DISPLAY_INFO")
        // The display info fields are optional, and the update time is read as a Long.
        val telephonyDisplayInfo: TelephonyDisplayInfo2? = telephonyDisplayInfoRaw?.takeIf {
            it.isNotBlank() && !it.isBlank()
        }?.let {
            try {
                JSONObject(it).run {
                    val displayNetworkTypeInt: Int? =
                        if (has("display_network_type_int")) optInt("display_network_type_int") else null
                    val displayOverrideNetworkTypeInt: Int? =
                        if (has("display_override_network_type_int")) optInt("display_override_network_type_int") else null
                    val displayNetworkTypeUpdateTime: Long? =
                        if (has("display_network_type_update_time")) optLong("display_network_type_update_time") else null

                    // All three fields may be null independently.
                    TelephonyDisplayInfo2(
                        displayNetworkTypeInt = displayNetworkTypeInt,
                        displayOverrideNetworkTypeInt = displayOverrideNetworkTypeInt,
                        displayNetworkTypeUpdateTime = displayNetworkTypeUpdateTime
                    )
                }
            } catch (e: JSONException) {
                // Malformed display info text yields null.
                null
            }
        }
        // toJson itself writes no LAST_PUBLIC_IP key, so this value is present only when the base
        // serialization or another producer of the document supplied it.
        val lastPublicIpRaw: String? =
            JsonHelpers.optString(json, "LAST_PUBLIC_IP")
        val lastPublicIp: LastPublicIp? = lastPublicIpRaw?.takeIf {
            it.isNotBlank() && !it.isBlank()
        }?.let {
            try {
                JSONObject(it).run {
                    // The variable name differs from the key to avoid clashing with the outer
                    // lastPublicIp being defined.
                    val lastPublicIpValue: String? =
                        if (has("last_public_ip")) optString("last_public_ip") else null
                    val lastPublicIpTimestamp: Long? =
                        if (has("last_public_ip_timestamp")) optLong("last_public_ip_timestamp") else null
                    val lastPublicIps: String? =
                        if (has("last_public_ips")) optString("last_public_ips") else null

                    // The single IP, its timestamp and the list of IPs are all optional and
                    // independent.
                    LastPublicIp(
                        lastPublicIp = lastPublicIpValue,
                        lastPublicIpTimestamp = lastPublicIpTimestamp,
                        lastPublicIps = lastPublicIps
                    )
                }
            } catch (e: JSONException) {
                // Malformed public-IP text yields null.
                null
            }
        }
        // Reads the TELEPHONY_PHYSICAL_CHANNEL_CONFIG key, the same key toJson uses for
        // physicalChannelConfig.
        val physicalChannelConfigRaw: String? =
            JsonHelpers.optString(json, "TELEPHONY_PHYSICAL_CHANNEL_CONFIG")
        val physicalChannelConfig: PhysicalChannelConfig? = physicalChannelConfigRaw?.takeIf {
            it.isNotBlank() && !it.isBlank()
        }?.let {
            try {
                JSONObject(it).run {
                    val physicalChannelConfigString: String? =
                        if (has("physical_channel_config_string")) optString("physical_channel_config_string") else null
                    val physicalChannelConfigTimestamp: Long? =
                        if (has("physical_channel_config_timestamp")) optLong("physical_channel_config_timestamp") else null

                    // The config is kept as one string plus a Long timestamp; both may be null.
                    PhysicalChannelConfig(
                        physicalChannelConfigString = physicalChannelConfigString,
                        physicalChannelConfigTimestamp = physicalChannelConfigTimestamp
                    )
                }
            } catch (e: JSONException) {
                // Malformed channel config text yields null.
                null
            }
        }

        // An optional Long read via JsonHelpers, matching the conditional write in toJson.
        val elapsedRealTime: Long? = JsonHelpers.optLong(json, "ELAPSED_REAL_TIME")
        // Required: a missing AUDIO_MODE throws out of parseSnapshot, since this line is not
        // inside a try block.
        val audioMode: Int = json.getInt("AUDIO_MODE")

        val deviceConnectionRaw: String? = JsonHelpers.optString(json, "DEVICE_CONNECTION")
        // Decodes the text returned for DEVICE_CONNECTION with the usual blank filter and
        // JSONException-to-null handling.
        val deviceConnection: DeviceConnection? = deviceConnectionRaw?.takeIf {
            it.isNotBlank() && !it.isBlank()
        }?.let {
            try {
                JSONObject(it).run {
                    // Both connection fields are optional; the start time is a Long.
                    val connectionId: String? =
                        if (has("connection_id")) optString("connection_id") else null
                    val connectionStartTime: Long? =
                        if (has("connection_start_time")) optLong("connection_start_time") else null

                    DeviceConnection(
                        connectionId = connectionId,
                        connectionStartTime = connectionStartTime
                    )
                }
            } catch (e: JSONException) {
                // Malformed device connection text yields null.
                null
            }
        }

        // toJson in this class writes no DEVICE_INFO key. The inner keys here are upper case,
        // unlike the snake_case keys of the other sections.
        val deviceInfoRaw: String? = JsonHelpers.optString(json, "DEVICE_INFO")
        // Although named storageInfo, this holds both the storage and the RAM figures; it is
        // passed as deviceInfo in the constructor below.
        val storageInfo: DeviceInfoCoreResult? = deviceInfoRaw?.takeIf {
            it.isNotBlank() && !it.isBlank()
        }?.let {
            try {
                JSONObject(it).run {
                    // All four byte counts are read as Long so large sizes do not overflow, and
                    // each is null when its key is absent.
                    val storageFreeBytes: Long? =
                        if (has("DEVICE_STORAGE_FREE_BYTES")) optLong("DEVICE_STORAGE_FREE_BYTES") else null
                    val storageUsedBytes: Long? =
                        if (has("DEVICE_STORAGE_USED_BYTES")) optLong("DEVICE_STORAGE_USED_BYTES") else null
                    val ramFreeBytes: Long? =
                        if (has("DEVICE_RAM_FREE_BYTES")) optLong("DEVICE_RAM_FREE_BYTES") else null
                    val ramUsedBytes: Long? =
                        if (has("DEVICE_RAM_USED_BYTES")) optLong("DEVICE_RAM_USED_BYTES") else null

                    DeviceInfoCoreResult(
                        deviceStorageFreeBytes = storageFreeBytes,
                        deviceStorageUsedBytes = storageUsedBytes,
                        deviceRamFreeBytes = ramFreeBytes,
                        deviceRamUsedBytes = ramUsedBytes
                    )
                }
            } catch (e: JSONException) {
                // Malformed device info text yields null.
                null
            }
        }
        val lightSensorRaw: String? = JsonHelpers.optString(json, "LIGHT_SENSOR")
        // Same filtering as the other sections in a different form. null stays null, blank text
        // becomes null, and otherwise the text is parsed.
        val lightSensor: LightSensor? = lightSensorRaw?.let {
            if (!it.isBlank()) {
                try {
                    JSONObject(it).run {
                        val lightAcc: Int? = if (has("light_acc")) optInt("light_acc") else null
                        // The light level is read as a Float through JsonHelpers, while its
                        // accuracy is a plain optional Int.
                        val light: Float? = JsonHelpers.optFloat(this, "light")

                        LightSensor(
                            lightAcc = lightAcc,
                            light = light
                        )
                    }
                } catch (e: JSONException) {
                    // Malformed light sensor text yields null.
                    null
                }
            } else null
        }

        // Connection state is resolved by JsonHelpers from the whole top-level object rather than
        // from a sub-record string.
        val isConnected: Boolean? = JsonHelpers.isConnected(json)

        // Assembles the snapshot. device, brand, os, ts, sessionId and upTimeMs come from the
        // parseBase receiver, and the rest come from the values decoded above. Any section that
        // was absent, blank or malformed arrives here as null. networkConnectionType is the
        // exception: it arrives as -1.
        CoreSample(
            device = deviceModel,
            brand = deviceBrand,
            os = deviceName,
            ts = timestamp(),
            sessionId = sessionId(),
            upTimeMs = uptimeMillis(),
            deviceSdkInt = deviceSdkInt,
            appVersion = appVersion,
            clientVrsCode = clientVrsCode,
            dcVrsCode = dcVrsCode,
            androidVrs = androidVrs,
            dbVrsCode = dbVrsCode,
            reportConfigRevision = reportConfigRevision,
            reportConfigId = reportConfigId,
            configHash = configHash,
            cohortId = cohortId,
            serviceState = serviceState,
            permissionState = permissionState,
            locationData = connectionLocation,
            locationSettings = locationSettings,
            subscriptions = subscriptions,
            telephonyData = telephonyData,
            deviceSettings = deviceSettings,
            cellsInfo = cellsInfo,
            networkConnectionType = networkConnectionType,
            systemStatus = systemStatus,
            experimental = experimental,
            wifiStatus = wifiStatus,
            dhcpStatus = dhcpStatus,
            networkCapability = networkCapability,
            batteryStatus = batteryStatus,
            cellInfoGsm = cellInfoGsm,
            cellInfoLte = cellInfoLte,
            cellInfoCdma = cellInfoCdma,
            cellInfoWcdma = cellInfoWcdma,
            simCarrier = simCarrier,
            screenStatus = screenStatus,
            esimStatus = esimStatus,
            signalStrengthFields = signalStrengthFields,
            dataUsage = dataUsage,
            telephonyDisplayInfo = telephonyDisplayInfo,
            lastPublicIp = lastPublicIp,
            physicalChannelConfig = physicalChannelConfig,
            elapsedRealTime = elapsedRealTime,
            audioMode = audioMode,
            deviceConnection = deviceConnection,
            deviceInfo = storageInfo,
            lightSensor = lightSensor,
            isConnected = isConnected
        )
    }
}
