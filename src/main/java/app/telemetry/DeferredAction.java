/*
 * Interface taking a Kotlin no-argument function returning Unit; implementers decide when it runs.
 */
package app.telemetry;

import kotlin.jvm.functions.Function0;

public interface DeferredAction {
    void schedule(Function0<kotlin.Unit> function0);
}
