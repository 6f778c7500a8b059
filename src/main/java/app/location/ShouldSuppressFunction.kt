/*
 * The receiver is cast on every call, so a receiver of any other type throws ClassCastException.
 */
package app.location

// Bound reference to ApiErrorFilter.shouldSuppress
class ShouldSuppressFunction(
    private val receiver: Any,
) : (Throwable) -> Boolean {
    override fun invoke(throwable: Throwable): Boolean {
        return (receiver as ApiErrorFilter).shouldSuppress(throwable)
    }
}
