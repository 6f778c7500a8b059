/*
 * Running this command starts the SDK from the app's context and the given API key.
 */
package app.telemetry

import android.app.Application

internal data class InitialiseSdkCommand(
    private val serviceLocator: ServiceLocator,
    private val apiKey: String
) : Command {
    override fun run() {
        val context = serviceLocator.getContext()
        val sdkServiceLocator = SdkHolder.serviceLocator
        // The application is set on the shared SdkHolder locator before its startup handler starts
        // and before SdkInitializer runs.
        sdkServiceLocator.setApplication(context.applicationContext as Application)
        sdkServiceLocator.getStartupHandler().start()
        SdkInitializer.initialise(context, apiKey)
    }
}
