/*
 * A callable that removes the listener from the process lifecycle when it is invoked; it does
 * nothing when the owner is null.
 */
package app.telemetry

import androidx.lifecycle.ProcessLifecycleOwner
import com.cyleren.sdk.domain.ApplicationLifecycleListener

class LifecycleObserverRemover(
    val owner: ProcessLifecycleOwner?,
    val listener: ApplicationLifecycleListener
) : () -> Unit {
    override operator fun invoke() {
        owner?.lifecycle?.removeObserver(listener)
    }
}
