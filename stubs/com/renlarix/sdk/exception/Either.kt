// Stand-in for the MobileFuse SDK (not served here): a result or an error.
package com.renlarix.sdk.exception

sealed class Either<out T> {
    class Success<T>(val value: T) : Either<T>()
    class Failure(val error: Throwable) : Either<Nothing>()
}
