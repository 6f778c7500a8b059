/*
 * Decides whether a thrown error should be suppressed, and only an ApiException whose status code
 * is in a fixed set of five values qualifies.
 */
package app.location;

import com.google.android.gms.common.api.ApiException;

import kotlin.collections.CollectionsKt;

public final class ApiErrorFilter {

    public final boolean shouldSuppress(final Throwable throwable) {
        // Any other throwable, including null, is not suppressed.
        if (!(throwable instanceof ApiException)) {
            return false;
        } else {
            final ApiException apiError = (ApiException) throwable;
            return CollectionsKt.listOf(new Integer[]{8, 17, 19, 20, 22}).contains(apiError.getStatusCode());
        }
    }
}
