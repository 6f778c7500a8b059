package app.location

import android.os.HandlerThread

// Uncaught errors are rethrown unless shouldHandle suppresses them
fun startHandlerThread(
    shouldHandle: (Throwable) -> Boolean = { false }
) = HandlerThread(System.nanoTime().toString()).apply {
    // Rethrowing from the handler ends the thread with the original error.
    uncaughtExceptionHandler =
        Thread.UncaughtExceptionHandler { _, e ->
            if (!shouldHandle(e)) {
                throw e
            }
        }
    // Thread starts before it is returned, so its looper is ready for use.
    start()
}
