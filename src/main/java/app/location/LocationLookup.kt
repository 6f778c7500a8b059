/*
 * Turns a position into a postal code by way of a local cache keyed by geohash. A lookup first
 * refreshes the cache from the remote API when shouldFetch allows, fetching every record under the
 * 5-character prefix of the 8-character geohash. It then picks the cached record that has a postal
 * code and whose geohash is the longest matching prefix.
 */
package app.location

import android.location.Location
import app.location.ApiResult.ApiFailure
import app.location.ApiResult.ApiSuccess

class LocationLookup(
    private val staleAfter: Long,
    private val minInterval: Long,
    private val maxDistance: Float,
    private val prefs: KeyValueStore,
    private val client: GtApi
) : AddressResolver {

    private val store: GhdDao = prefs.getDatabase().getDao()

    override suspend fun resolveAddress(location: Location): String? {
        // A location with no accuracy, or with accuracy above maxDistance, yields null without
        // touching the cache.
        val distance = LocationUtils.getAccuracyOrNull(location) ?: return null
        if (distance > maxDistance) return null
        return resolveAddress(location.latitude, location.longitude)
    }

    override suspend fun resolveAddress(lat: Double, lng: Double): String? {
        updateCache(lat, lng)
        return bestEntry(lat, lng)?.postalCode
    }

    suspend fun updateCache(lat: Double, lng: Double) {
        fetchRemote(geohash(lat, lng) ?: return)
    }

    suspend fun fetchRemote(geohash: String) {
        if (!shouldFetch(geohash)) return
        val prefix = geohash.take(5)
        // The time is stored before the request, so a failed or empty fetch still counts.
        prefs.putLong2(System.currentTimeMillis())
        val result = client.fetchPostalCodes(prefix)
        when (result) {
            is ApiSuccess -> {
                // A missing body or unparsable records end the fetch without writing to the store.
                val records = result.body?.let { JsonUtils.parseJsonArray(it) }?.let { LocationJsonParser.parseAll(it) } ?: return
                if (records.isNotEmpty()) store.insertAll(records)
            }

            is ApiFailure -> {}
        }
    }

    fun geohash(lat: Double, lng: Double): String? = GeoHash.INSTANCE.encodeSafe(lat, lng, 8)

    /**
     * For "u4pruydq" this gives seven prefixes, from "u4" up to the full hash.
     */
    fun prefixes(geohash: String): List<String> =
        (2..geohash.length).map { geohash.take(it) }

    fun bestEntry(lat: Double, lng: Double): GhdRecord? {
        val geohash = geohash(lat, lng) ?: return null
        return store.findByGateways(prefixes(geohash))
            .filter { !it.postalCode.isNullOrEmpty() }
            .maxByOrNull { it.geohash.length }
    }

    fun shouldFetch(geohash: String): Boolean {
        val prefixes = prefixes(geohash)
        val lastUpdate = store.findByGateways(prefixes).maxByOrNull { it.createdAt }
        // A matching cached record is checked first and can block the fetch on its own. Otherwise
        // the stored last-update value decides, and when none is stored a fetch is made.
        if (lastUpdate != null && lastUpdate.createdAt.clampNonNegative() < minInterval) return false
        return prefs.getLastUpdate().let { it == null || it.clampNonNegative() > staleAfter }
    }
}
