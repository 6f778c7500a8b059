package com.cyleren.sdk.data.telephony

import android.annotation.SuppressLint
import android.telephony.CellInfo
import android.telephony.PhoneStateListener
import android.telephony.ServiceState
import android.telephony.SignalStrength
import android.telephony.TelephonyDisplayInfo
import android.telephony.TelephonyManager
import app.telemetry.CellInfoCache
import app.telemetry.ConnectivityInfo
import app.telemetry.DeviceInfo
import app.telemetry.NetworkStateSource
import app.telemetry.StateMonitorBase
import java.util.concurrent.Executor

/**
 * The phone state listener where TelephonyCallback is not used: a PhoneStateListener registered
 * with listen() reports signal strength and service state, the cell list (with fine location) and
 * display info (API 30, with phone-state permission).
 */
@Suppress("DEPRECATION", "OVERRIDE_DEPRECATION")
@SuppressLint("NewApi", "MissingPermission")
class TelephonyPhoneStateListener(
    val telephonyManager: TelephonyManager?,
    val connectivityInfo: ConnectivityInfo,
    val callback: NetworkStateSource,
    teleponyCellInfoRepository: CellInfoCache?,
    val deviceInfo: DeviceInfo?
) : StateMonitorBase(teleponyCellInfoRepository) {

    inner class Listener : PhoneStateListener {
        constructor() : super()
        constructor(executor: Executor) : super(executor)

        override fun onSignalStrengthsChanged(signalStrength: SignalStrength?) {
            this@TelephonyPhoneStateListener.onSignalStrengthsChanged(signalStrength)
        }

        override fun onServiceStateChanged(serviceState: ServiceState?) {
            this@TelephonyPhoneStateListener.onServiceStateChanged(serviceState)
        }

        override fun onDisplayInfoChanged(telephonyDisplayInfo: TelephonyDisplayInfo) {
            this@TelephonyPhoneStateListener.onDisplayInfoChanged(telephonyDisplayInfo)
        }

        override fun onCellInfoChanged(cellInfo: MutableList<CellInfo>?) {
            this@TelephonyPhoneStateListener.onCellInfoChanged(cellInfo)
        }
    }

    // From API 29 the callbacks run on the reporting thread; before that on this thread's looper.
    val listener: Listener = if (connectivityInfo.isAndroidQOrAbove()) Listener(Executor { it.run() }) else Listener()

    override fun startListening() {
        var events = PhoneStateListener.LISTEN_SIGNAL_STRENGTHS or PhoneStateListener.LISTEN_SERVICE_STATE
        if (callback.hasFullAccess()) {
            events = events or PhoneStateListener.LISTEN_CELL_INFO
        }
        if (connectivityInfo.isApi30OrAbove() && callback.hasReadPhoneStatePermission()) {
            events = events or PhoneStateListener.LISTEN_DISPLAY_INFO_CHANGED
        }
        telephonyManager?.listen(listener, events)
    }

    override fun stopListening() {
        telephonyManager?.listen(listener, PhoneStateListener.LISTEN_NONE)
    }
}
