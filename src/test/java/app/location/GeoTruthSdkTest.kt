package app.location

import android.Manifest
import android.app.Application
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.util.Base64
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.tasks.CancellationToken
import com.google.android.gms.tasks.Tasks
import com.google.gson.JsonParser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * The location SDK's jobs as the app starts them, against the loopback server.
 */
@RunWith(RobolectricTestRunner::class)
class GeoTruthSdkTest {
    private val context: Application = RuntimeEnvironment.getApplication()
    private val secret = ByteArray(32) { (it * 7 + 3).toByte() }
    private lateinit var server: GtLoopbackServer

    @Before
    fun setUp() {
        server = GtLoopbackServer("test-key", secret)
        server.setSettings("""{"is_enabled":true,"wifi_send_ratio":1,"location_max_age":600000,"fetch_settings_interval":3600000,"location_info_timeout":2000}""")
        // London: geohash gcpvj0u6; the cell gcpvj0 has postal code "WC2N" under its suffix "u".
        server.addPostalCodes(JsonParser.parseString("""[{"gh":"gcpvj0","cc":"GB","pc":[{"WC2N":["u"]}]}]""").asJsonArray)
        pointAt(server.port(), secret)
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        LocationTrackingManager.reset()
        runBlocking(Dispatchers.IO) { DatabaseProvider.INSTANCE.getDatabase(context).clearAllTables() }
    }

    @After
    fun tearDown() {
        server.close()
    }

    private fun pointAt(port: Int, secret: ByteArray) {
        context.getSharedPreferences(ApiConfig.PREFS, Context.MODE_PRIVATE).edit()
            .putString(ApiConfig.KEY_SCHEME, "http")
            .putString(ApiConfig.KEY_HOST, "127.0.0.1")
            .putInt(ApiConfig.KEY_PORT, port)
            .putString(ApiConfig.KEY_API_KEY, "test-key")
            .putString(ApiConfig.KEY_SECRET, Base64.encodeToString(secret, Base64.NO_WRAP))
            .commit()
    }

    private fun fix(lat: Double = 51.50853, lng: Double = -0.12574): Location = Location(LocationManager.GPS_PROVIDER).apply {
        latitude = lat
        longitude = lng
        accuracy = 20f
        time = System.currentTimeMillis()
    }

    private fun tracker() = LocationTrackingManager.getTracker(context) as GeoTruthManager

    private fun awaitRecords(count: Int): List<com.google.gson.JsonObject> {
        val deadline = System.currentTimeMillis() + 10_000
        while (server.records().size < count && System.currentTimeMillis() < deadline) Thread.sleep(20)
        return server.records()
    }

    @Test
    fun settingsFetchStoresTheServedSettings() = runBlocking(Dispatchers.IO) {
        val tracker = tracker()
        tracker.refresh()
        assertEquals(1, server.hits("anon/gt-settings"))
        assertEquals(600_000L, tracker.getState().maxAgeMillis)
        assertEquals(600_000L, GeoPreferences(context).getSession()!!.locationMaxAge)
        // Stored settings are not due again within fetch_settings_interval.
        tracker.refresh()
        assertEquals(1, server.hits("anon/gt-settings"))
    }

    @Test
    fun aFixBecomesOnePostedRecordWithItsPostalCode() = runBlocking(Dispatchers.IO) {
        val tracker = tracker()
        val location = fix()
        tracker.onLocationUpdate(location)
        tracker.onLocationUpdate(location)
        val records = server.records()
        assertEquals(1, records.size)
        val record = records[0]
        assertEquals(51.51, record.get("latitude_coarse").asDouble, 0.0)
        assertEquals(-0.13, record.get("longitude_coarse").asDouble, 0.0)
        assertEquals("WC2N", record.get("postal_code").asString)
        assertEquals(context.packageName, record.get("app").asString)
        // The postal codes came through the Room table.
        val rows = GeoPreferences(context).getDatabase().getDao().findByGateways(listOf("gcpvj0u"))
        assertEquals("WC2N", rows.single().postalCode)
        assertEquals(1, server.hits("anon/gt-postalcodes"))
    }

    @Test
    fun theAppsStartTakesAPlatformFixAndPostsIt() {
        shadowOf(context.getSystemService(LocationManager::class.java))
            .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix())
        app.core.JobHelper.schedule(context)
        val job = LocationTrackingManager.start(context)
        try {
            val records = awaitRecords(1)
            assertEquals(1, server.hits("anon/gt-settings"))
            assertEquals(1, records.size)
            assertEquals("WC2N", records[0].get("postal_code").asString)
        } finally {
            job.cancel()
        }
    }

    @Test
    fun theFusedClientsFixIsTakenWhenItIsThere() = runBlocking(Dispatchers.IO) {
        val fused = fix(lat = 48.8566, lng = 2.3522)
        val client = object : FusedLocationClient {
            override fun requestLocationUpdates(request: LocationRequestConfig, pendingIntent: android.app.PendingIntent) = Tasks.forResult<Void>(null)
            override fun requestLocationUpdatesWithLooper(request: LocationRequestConfig, callback: LocationCallback, looper: android.os.Looper) = Tasks.forResult<Void>(null)
            override fun getCurrentLocation(accuracy: Int, cancellationToken: CancellationToken) = Tasks.forResult(fused)
            override fun getLastLocation() = Tasks.forResult<Location>(null)
            override fun removeLocationUpdates(pendingIntent: android.app.PendingIntent) = Tasks.forResult<Void>(null)
            override fun removeLocationUpdates(callback: LocationCallback) = Tasks.forResult<Void>(null)
        }
        val source = LocationSource(client, AndroidLocationProvider(context.getSystemService(LocationManager::class.java)))
        val location = source.awaitCurrentLocation(60_000L, com.google.android.gms.location.Priority.PRIORITY_HIGH_ACCURACY, 2_000L)
        assertEquals(48.8566, location!!.latitude, 0.0)
    }

    @Test
    fun aVpnChangeSendsTheLastFixAgain() {
        val connectivity = context.getSystemService(ConnectivityManager::class.java)!!
        val tracker = tracker()
        runBlocking(Dispatchers.IO) {
            tracker.start()
            tracker.onLocationUpdate(fix())
        }
        assertEquals(1, awaitRecords(1).size)
        val vpn = ShadowNetworkCapabilities.newInstance()
        shadowOf(vpn).addTransportType(NetworkCapabilities.TRANSPORT_VPN)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, vpn)
        val callbacks = shadowOf(connectivity).networkCallbacks
        assertTrue(callbacks.isNotEmpty())
        callbacks.forEach { it.onCapabilitiesChanged(connectivity.activeNetwork!!, vpn) }
        val records = awaitRecords(2)
        assertEquals(2, records.size)
        assertEquals(Level.HighLevel.rank, records[1].get("vpn_status").asInt)
    }

    @Test
    fun aClientWithTheWrongSecretIsRefused() = runBlocking(Dispatchers.IO) {
        val client = ApiClient(ApiConfig("http", "127.0.0.1", server.port(), "test-key",
            Base64.encodeToString(ByteArray(32), Base64.NO_WRAP)))
        val result = client.fetchSettings()
        assertTrue(result is ApiResult.ApiFailure)
        assertEquals(0, server.hits("anon/gt-settings"))
        assertNotNull((result as ApiResult.ApiFailure).error)
    }
}
