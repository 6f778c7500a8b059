/*
 * Reaches the fused location provider only through reflection. The client is fetched once from
 * LocationServices, and each interface method looks up the provider method of the same name by its
 * parameter types and invokes it on that client. Arguments travel as an ordered map from value to
 * declared parameter class, so the map order must match the provider signature. A
 * LocationRequestConfig is turned into a LocationRequest before each update request, and a
 * reflective result that is not a Task comes back as null.
 */
package app.location

import android.app.PendingIntent
import android.content.Context
import android.location.Location
import android.os.Looper
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.CancellationToken
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FusedLocationWrapper(private val context: Context) : FusedLocationClient {
    /**
     * Resolved on first use by calling the static factory with a null receiver; the result is
     * typed as Any, so every later call has to go through reflection.
     */
    private val fusedClient by lazy {
        val method = LocationServices::class.java
            .getDeclaredMethod("getFusedLocationProviderClient", Context::class.java)
        method.invoke(null, context)
    }
    private val providerClass by lazy { FusedLocationProviderClient::class.java }

    override fun requestLocationUpdates(config: LocationRequestConfig, intent: PendingIntent): Task<Void>? =
        invokeFusedMethod("requestLocationUpdates", mapOf(toRequest(config) to LocationRequest::class.java, intent to PendingIntent::class.java))

    override fun requestLocationUpdatesWithLooper(config: LocationRequestConfig, callback: LocationCallback, looper: Looper): Task<Void>? =
        invokeFusedMethod("requestLocationUpdates", mapOf(toRequest(config) to LocationRequest::class.java, callback to LocationCallback::class.java, looper to Looper::class.java))

    fun toRequest(config: LocationRequestConfig): LocationRequest = toLocationRequest(config)

    @Suppress("UNCHECKED_CAST")
    fun <T> invokeFusedMethod(name: String, args: Map<Any, Class<*>>): Task<T>? {
        val result = if (args.isEmpty()) providerClass.getDeclaredMethod(name).invoke(fusedClient)
        else {
            val types = args.values.toTypedArray()
            val values = args.keys.toTypedArray()
            providerClass.getDeclaredMethod(name, *types).invoke(fusedClient, *values)
        }
        return runCatching { result as? Task<T> }
            .getOrElse { Tasks.forException(Exception(it)) }
    }

    /**
     * Int::class.java is the primitive int class, so the lookup matches a parameter declared as
     * int rather than Integer.
     */
    override fun getCurrentLocation(priority: Int, cancellationToken: CancellationToken): Task<Location>? =
        invokeFusedMethod("getCurrentLocation", mapOf(priority to Int::class.java, cancellationToken to CancellationToken::class.java))

    override fun getLastLocation(): Task<Location>? =
        invokeFusedMethod("getLastLocation", emptyMap())

    override fun removeLocationUpdates(intent: PendingIntent): Task<Void>? =
        invokeFusedMethod("removeLocationUpdates", mapOf(intent to PendingIntent::class.java))

    override fun removeLocationUpdates(callback: LocationCallback): Task<Void>? =
        invokeFusedMethod("removeLocationUpdates", mapOf(callback to LocationCallback::class.java))

    companion object {
        // The two optional fields are set only when non-null, so the request defaults stay
        // otherwise. A missing class, whether it shows up as a link error or a lookup error, is
        // rethrown as ClassLoadFailure.
        fun toLocationRequest(config: LocationRequestConfig): LocationRequest =
            try {
                LocationRequest.create().apply {
                    interval = config.intervalMillis
                    smallestDisplacement = config.minDisplacement
                    priority = config.priority
                    fastestInterval = config.fastestIntervalMillis
                    maxWaitTime = config.maxWaitMillis
                    config.expirationMillis?.let { setExpirationDuration(it) }
                    config.numUpdates?.let { setNumUpdates(it) }
                }
            } catch (e: NoClassDefFoundError) {
                throw ClassLoadFailure(ClassNotFoundException(e.message, e))
            } catch (e: ClassNotFoundException) {
                throw ClassLoadFailure(e)
            }
    }
}
