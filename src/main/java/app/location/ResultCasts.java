/*
 * Narrows an ApiResult to its success case. A failure gives null and a success is returned as is.
 * Any other value, including null, throws NoWhenBranchMatchedException.
 */
package app.location;

import kotlin.NoWhenBranchMatchedException;

public abstract class ResultCasts {

    public static final ApiResult.ApiSuccess toSuccess(final ApiResult result) {
        ApiResult.ApiSuccess success;
        if (result instanceof ApiResult.ApiFailure) {
            success = null;
        } else {
            if (!(result instanceof ApiResult.ApiSuccess)) {
                throw new NoWhenBranchMatchedException();
            }

            success = (ApiResult.ApiSuccess) result;
        }

        return success;
    }
}
