/*
 * Helpers for flows fed by callbacks: one drops SecurityException from a flow, and the other waits
 * for a producer to close and then runs its cleanup.
 */
package app.location

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

fun <T> ignoreSecurityErrors(flow: Flow<T>): Flow<T> {
    return flow.catch { t ->
        if (t !is SecurityException) {
            throw t
        }
    }
}

suspend fun runSafely(
    scope: ProducerScope<*>,
    onError: (Throwable) -> Unit = {},
    onClose: () -> Unit = {},
) {
    scope.awaitClose {
        try {
            onClose()
        } catch (e: Throwable) {
            onError(e)
        }
    }
}
