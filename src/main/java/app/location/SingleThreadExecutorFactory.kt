/*
 * Singleton function object that returns a new single-thread executor on each call, which the
 * caller owns.
 */
package app.location

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object SingleThreadExecutorFactory : () -> ExecutorService {
    override fun invoke(): ExecutorService {
        return Executors.newSingleThreadExecutor()
    }
}
