package app.location

/**
 * Singleton function object that returns a new ApiErrorFilter each call.
 */
object ExceptionFilterFactory : () -> ApiErrorFilter {
    override fun invoke(): ApiErrorFilter {
        return ApiErrorFilter()
    }
}
