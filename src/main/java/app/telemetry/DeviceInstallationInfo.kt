/*
 * Holds one snapshot of a device and its app install: hardware and vendor identity, app and config
 * identifiers, granted permissions, enabled measurement features, network and SIM operators,
 * location, memory, storage, locale and screen size.
 */
package app.telemetry

import android.os.Build

/**
 * Build.MODEL, Build.MANUFACTURER and Build.HARDWARE are read as defaults each time an instance is
 * built without those arguments; every other field except sdkGeneration, isSdkProcess and pid must
 * be passed in, and nullable ones accept null.
 */
data class DeviceInstallationInfo(
    val model: String = Build.MODEL,
    val manufacturer: String = Build.MANUFACTURER,
    val manufacturerCode: String?,
    val tosAppVersionCode: String,
    val phoneType: String,
    val tosNetworkId: String?,
    val tosNetworkIdSim: String?,
    val tosTime: String,
    val clientCode: String,
    val deviceIdTime: String,
    val typeAllocationCode: String?,
    val configId: String,
    val packageName: String,
    val androidTargetSdk: String,
    val hasPhoneStatePermission: Boolean,
    val hasReadBasicPhoneStatePermission: Boolean,
    val hasFineLocationPermission: Boolean,
    val hasCoarseLocationPermission: Boolean,
    val hasBackgroundLocationPermission: Boolean,
    val isCoreEnabled: Boolean,
    val isSpeedCellEnabled: Boolean,
    val isSpeedWifiEnabled: Boolean,
    val sbNetworkId: String?,
    val googlePlayServicesVersion: Int,
    val latitude: Double?,
    val longitude: Double?,
    val networkOperatorName: String?,
    val simOperatorName: String?,
    val phoneCount: Int?,
    val sdkGeneration: Int = 5,
    val socManufacturer: String?,
    val socModel: String?,
    val sku: String?,
    val odmSku: String?,
    val tags: String?,
    val ramTotalBytes: Long?,
    val storageTotalBytes: Long?,
    val deviceLanguage: String?,
    val deviceCountryCode: String?,
    val deviceUserAgent: String?,
    val screenWidthInLandscape: Int?,
    val screenHeightInLandscape: Int?,
    val hardware: String = Build.HARDWARE,
    val isSdkProcess: Boolean = false,
    val pid: Int = 16
)
