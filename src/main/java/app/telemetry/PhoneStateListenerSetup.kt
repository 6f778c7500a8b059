/*
 * Lazily creates and starts the phone-state listener for a PhoneStateController as a no-argument
 * function object. Under the controller's lock it picks one of two listener types, registers the
 * controller in the listener's signal, service and data collections, and attaches it through the
 * three attach calls. It then starts listening. Once the controller holds a listener, later
 * invocations do nothing.
 */
package app.telemetry

import com.cyleren.sdk.data.telephony.TelephonyPhoneStateListener

class PhoneStateListenerSetup(val controller: PhoneStateController) : () -> Unit {
    override fun invoke() {
        // Holding controller.lock across the null check and the assignment means concurrent
        // invocations create at most one listener per controller.
        synchronized(controller.lock) {
            if (controller.phoneStateListener == null) {
                // CellSignalMonitor is chosen only when connectivityInfo reports
                // telephony-callback support and the config enables
                // useTelephonyCallbackForApi31Plus; otherwise TelephonyPhoneStateListener is
                // built.
                controller.phoneStateListener = if (controller.connectivityInfo.supportsTelephonyCallbacks() && controller.settings.get().config.useTelephonyCallbackForApi31Plus) {
                    CellSignalMonitor(
                        controller.telephonyManager,
                        controller.networkStateSource,
                        controller.monitorContext,
                        controller.executor
                    )
                } else {
                    TelephonyPhoneStateListener(
                        telephonyManager = controller.telephonyManager,
                        connectivityInfo = controller.connectivityInfo,
                        callback = controller.networkStateSource,
                        teleponyCellInfoRepository = controller.monitorContext,
                        deviceInfo = controller.deviceInfo
                    )
                }
                // Each registration locks the collection itself and checks contains first, so the
                // controller is added at most once.
                controller.phoneStateListener?.let { listener ->
                    synchronized(listener.signalControllers) {
                        if (!listener.signalControllers.contains(controller)) {
                            listener.signalControllers.add(controller)
                        }
                    }
                }

                controller.phoneStateListener?.serviceControllers?.let { serviceControllers ->
                    synchronized(serviceControllers) {
                        if (!serviceControllers.contains(controller)) {
                            serviceControllers.add(controller)
                        }
                    }
                }

                controller.phoneStateListener?.dataControllers?.let { dataControllers ->
                    synchronized(dataControllers) {
                        if (!dataControllers.contains(controller)) {
                            dataControllers.add(controller)
                        }
                    }
                }

                controller.phoneStateListener?.attachSignalController(controller)
                controller.phoneStateListener?.attachDataController(controller)
                controller.phoneStateListener?.attachServiceController(controller)
                // Listening starts only after the controller is registered and attached.
                controller.phoneStateListener?.startListening()
            }
        }
    }
}
