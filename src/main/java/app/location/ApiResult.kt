package app.location

/**
 * Outcome of one call to the geo-truth server: the verified response body, or why there is none.
 */
sealed class ApiResult {
    class ApiSuccess(val body: String?) : ApiResult()

    class ApiFailure(val error: Throwable) : ApiResult()
}
