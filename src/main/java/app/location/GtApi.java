/*
 * Suspending remote calls, seen from Java as methods that take a Continuation. Each one completes
 * with an ApiResult.
 */
package app.location;

import kotlin.coroutines.Continuation;

public interface GtApi {
    Object fetchPostalCodes(String geohash, Continuation<? super ApiResult> continuation);

    Object fetchSettings(Continuation<? super ApiResult> continuation);

    Object submitGt(GtRequest request, DnsPreference preference, Continuation<? super ApiResult> continuation);
}
