package app.location

data class LocationRequestConfig(
    val intervalMillis: Long,
    val minDisplacement: Float,
    val priority: Int,
    val fastestIntervalMillis: Long,
    val maxWaitMillis: Long,
    val numUpdates: Int?,
    val expirationMillis: Long?
) {
    // Uses the default object string instead of listing the fields.
    override fun toString(): String = super.toString()
}
