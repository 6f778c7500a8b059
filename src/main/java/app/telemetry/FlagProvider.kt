package app.telemetry

/**
 * A flag the SDK may set for a task; unset reads as null.
 */
class FlagProvider(@Volatile var flag: Boolean? = null) {
    fun value(): Boolean? = flag
}
