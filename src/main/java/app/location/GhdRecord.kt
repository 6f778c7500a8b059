package app.location

/**
 * One row of table ghd: a geohash cell, its country code, its postal code (null when the cell has
 * none) and when the row was downloaded.
 */
data class GhdRecord(
    val id: Long,
    val countryCode: String,
    val geohash: String,
    val postalCode: String?,
    val createdAt: Long
)
