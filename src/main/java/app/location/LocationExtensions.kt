package app.location

import android.location.Location
import com.google.android.gms.tasks.Task
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withTimeoutOrNull

/**
 * A copy of the fix without its provider extras, so callers cannot change the cached fix.
 */
fun Location.normalized(): Location = Location(this).also { it.extras = null }

/**
 * Time elapsed since this epoch-millis time; a time in the future counts as 0.
 */
fun Long.clampNonNegative(): Long =
    TimeUtils.timeDiff(this, System.currentTimeMillis()).coerceAtLeast(0L)

/**
 * The task's result, or null when there is no task or it has not finished within the timeout.
 */
suspend fun <T> Task<T>?.awaitWithTimeout(timeoutMs: Long): T? {
    val task = this ?: return null
    return withTimeoutOrNull(timeoutMs) { task.await() }
}
