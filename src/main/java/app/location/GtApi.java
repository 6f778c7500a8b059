package app.location;

import kotlin.coroutines.Continuation;

/**
 * Suspend functions in continuation form; each completes with an ApiResult.
 */
public interface GtApi {
    Object fetchById(String id, Continuation<? super ApiResult> continuation);

    Object fetchSnapshot(Continuation<? super ApiResult> continuation);

    Object fetchWith(GtRequest request, DnsSettings.DnsPreference preference, Continuation<? super ApiResult> continuation);
}
