/*
 * Running it always throws: ClassCastException if the locator is not an SdkHolder, otherwise
 * IllegalStateException.
 */
package app.telemetry

data class GetTasksCommand(
    val serviceLocator: ServiceLocator
) : Command {
    override fun run() {
        serviceLocator as SdkHolder
        throw IllegalStateException("This method not allowed for external flavour.")
    }
}
