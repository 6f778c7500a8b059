package app.location

import android.app.Application
import android.location.Location
import android.location.LocationManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The rules the location SDK's jobs rest on.
 */
@RunWith(RobolectricTestRunner::class)
class LocationRulesTest {
    private val context: Application = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        LocationTrackingManager.reset()
    }

    private fun fix(accuracy: Float? = 20f, ageMillis: Long = 0L, lat: Double = 51.5, lng: Double = -0.1) =
        Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat
            longitude = lng
            if (accuracy != null) this.accuracy = accuracy
            time = System.currentTimeMillis() - ageMillis
        }

    @Test
    fun aFixIsValidOnlyWhenRealAccurateAndFresh() {
        assertTrue(LocationUtils.isValid(fix()))
        assertFalse("zero point", LocationUtils.isValid(fix(lat = 0.0, lng = 0.0)))
        assertFalse("mock", LocationUtils.isValid(fix().apply { isMock = true }))
        assertFalse("no accuracy", LocationUtils.isValid(fix(accuracy = null)))
        assertFalse("less accurate than 1000 m", LocationUtils.isValid(fix(accuracy = 1000.5f)))
        assertTrue("exactly 1000 m", LocationUtils.isValid(fix(accuracy = 1000f)))
        assertFalse("older than 3 minutes", LocationUtils.isValid(fix(ageMillis = 180_001L)))
    }

    @Test
    fun coordinatesAreRoundedToHundredthsWithTiesToEven() {
        assertEquals(52.52, LocationUtils.roundToCentis(52.51678), 0.0)
        assertEquals(-0.13, LocationUtils.roundToCentis(-0.12574), 0.0)
        assertEquals(0.12, LocationUtils.roundToCentis(0.125), 0.0)
    }

    @Test
    fun thePostalCodeComesFromTheLongestMatchingGeohash() = runBlocking(Dispatchers.IO) {
        assertEquals("u4pruydqqvj", GeoHash.INSTANCE.encode(57.64911, 10.40744, 11))
        assertNull(GeoHash.INSTANCE.encodeSafe(91.0, 0.0, 8))
        val store = GeoPreferences(context)
        val dao = store.getDatabase().getDao()
        DatabaseProvider.INSTANCE.getDatabase(context).clearAllTables()
        val now = System.currentTimeMillis()
        // London, 51.50853,-0.12574, is gcpvj0u6.
        dao.insertAll(listOf(
            GhdRecord(0L, "GB", "gcpvj0", "CELL6", now),
            GhdRecord(0L, "GB", "gcpvj0u", "CELL7", now),
            GhdRecord(0L, "GB", "gcpvj0u6", "", now),
            GhdRecord(0L, "GB", "gcpvj1", "OTHER", now)
        ))
        val lookup = LocationLookup(60_000L, 86_400_000L, 1000f, store, ApiClient(ApiConfig("http", "127.0.0.1", 9, "unused", "AAAA")))
        assertEquals("CELL7", lookup.bestEntry(51.50853, -0.12574)?.postalCode)
        assertNull(lookup.bestEntry(-33.86, 151.21))
    }

    @Test
    fun theThrottleKeepsItsWindowsAndIntervals() {
        val store = GeoPreferences(context)
        store.prefs.edit().clear().commit()
        val settings = RuntimeSettings(wifiSendRatio = 3, sendLocationChangeConstraint = 60_000L)
        val throttle = RequestThrottle(settings, store)
        // On Wi-Fi one fix in three is sent.
        throttle.canRunNow()
        assertFalse(throttle.shouldRequest(Priority.NormalPriority, SyncState.IdleState))
        throttle.canRunNow()
        throttle.canRunNow()
        assertTrue(throttle.shouldRequest(Priority.NormalPriority, SyncState.IdleState))
        throttle.resetWindow()
        assertFalse(throttle.shouldRequest(Priority.NormalPriority, SyncState.IdleState))
        // Without a connection nothing is sent.
        assertFalse(throttle.shouldRequest(Priority.NormalPriority, SyncState.FailedState))
        // Each reason waits its own interval after its last record.
        store.putLongFor(System.currentTimeMillis(), Priority.NormalPriority)
        assertFalse(throttle.shouldRequest(Priority.NormalPriority, SyncState.SyncedState))
        assertTrue(throttle.shouldRequest(Priority.HighPriority, SyncState.SyncedState))
        store.putLongFor(System.currentTimeMillis() - 60_001L, Priority.NormalPriority)
        assertTrue(throttle.shouldRequest(Priority.NormalPriority, SyncState.SyncedState))
        // Settings are fetched again only once fetch_settings_interval has passed.
        assertTrue(throttle.canRefresh())
        store.putSession(RuntimeSettings(fetchSettingsInterval = 60_000L, lastDownloadedAt = System.currentTimeMillis()))
        assertFalse(throttle.canRefresh())
        store.putSession(RuntimeSettings(fetchSettingsInterval = 60_000L, lastDownloadedAt = System.currentTimeMillis() - 60_001L))
        assertTrue(throttle.canRefresh())
    }

    @Test
    fun aResponseNotSignedForItsRequestIsRefused() {
        val coder = AndroidBase64Coder.instance
        val secret = ByteArray(32) { it.toByte() }
        val now = System.currentTimeMillis()
        val auth = ApiRequestCrypto.buildRequest("GET", "anon/gt-settings", "{}", "application/json", coder, secret, now)
        fun headers(body: String, requestSignature: String = auth.signature(), key: ByteArray = secret, ts: Long = now) = mapOf(
            "De-authorization" to "DEApiV1Auth " + ApiRequestCrypto.keyId(coder, key) + ":" +
                ApiRequestCrypto.sign(coder, key, ApiRequestCrypto.responseText(requestSignature, ApiRequestCrypto.md5(coder, body), ts)),
            "De-timestamp" to ts.toString()
        )
        fun verify(body: String, headers: Map<String, String>) =
            ApiRequestCrypto.verifyResponse(auth, body, headers, coder, now, 12_000L)

        val ok = verify("{}", headers("{}"))
        assertEquals("{}", (ok as ParseResult.ParseSuccess).value)
        assertTrue("changed body", verify("{\"a\":1}", headers("{}")) is ParseResult.ParseFailure)
        assertTrue("another request", verify("{}", headers("{}", requestSignature = "other")) is ParseResult.ParseFailure)
        assertTrue("another secret", verify("{}", headers("{}", key = ByteArray(32))) is ParseResult.ParseFailure)
        assertTrue("too old", verify("{}", headers("{}", ts = now - 12_001L)) is ParseResult.ParseFailure)
        assertTrue("unsigned", verify("{}", emptyMap()) is ParseResult.ParseFailure)
    }
}
