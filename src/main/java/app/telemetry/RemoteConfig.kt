package app.telemetry

/**
 * The remote configuration a task's UPDATE_CONFIG job refreshes: the key it is looked up under.
 */
data class RemoteConfig(val configKey: String)
