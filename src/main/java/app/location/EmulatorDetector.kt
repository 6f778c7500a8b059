/*
 * Decides which throwables count as retryable by combining checks on the device build, the API
 * level and the exception type. isRetryable runs its checks in a fixed order and returns true at
 * the first one that matches. isRooted calls isEmulator, so its results depend on the build fields
 * read there.
 */
package app.location

import android.os.Build
import java.io.File

class EmulatorDetector : RetryPolicy {
    private val exceptionFilter = ApiErrorFilter()

    fun isEmulator(): Boolean {
        return Build.PRODUCT != null
                && Build.HARDWARE != null
                && (Build.PRODUCT.contains("sdk")
                || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu"))
    }

    // test-keys and the su binary only count on a real device
    fun isRooted(): Boolean = runCatching {
        // && binds tighter than ||, so Superuser.apk alone returns true even on an emulator; any
        // exception thrown here makes getOrNull give null, which gives false.
        !isEmulator() && Build.TAGS != null && Build.TAGS.contains("test-keys") ||
                File("/system/app/Superuser.apk").exists() || !isEmulator() && File("/system/xbin/su").exists()
    }.getOrNull() == true

    fun isKnownCrashOnApi(e: Throwable): Boolean {
        // Matches only API 21 and 22, and RuntimeException there covers every unchecked exception.
        return (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP
                || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1)
                && (e is ExceptionInInitializerError
                || e is LinkageError
                || e is ReflectiveOperationException
                || e is RuntimeException)
    }

    override fun isRetryable(e: Throwable): Boolean {
        return when {
            // Checked first, so on a rooted device every throwable is retryable.
            isRooted() -> true
            isKnownCrashOnApi(e) -> true
            e is ClassLoadFailure -> true
            exceptionFilter.shouldSuppress(e) -> true
            else -> false
        }
    }
}
