package app.location

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * The scope the SDK's background work runs in; one failed job does not cancel the others.
 */
class ScopeManager {
    val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun launch(block: suspend CoroutineScope.() -> Unit): Job = scope.launch(block = block)
}
