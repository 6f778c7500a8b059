package app.location;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Small helpers for constructing and extracting OkHttp objects.
 */
public abstract class OkHttpUtils {
    public static MediaType parseMediaType(String mime) {
        // Returns null for a media type string it cannot parse.
        return MediaType.parse(mime);
    }

    public static RequestBody createRequestBody(MediaType media, String body) {
        try {
            // A Throwable from the newer overload, such as a missing method on an older library,
            // makes it try the older argument order.
            return RequestBody.create(body, media);
        } catch (Throwable t) {
            // Older OkHttp versions only offer the (MediaType, String) overload.
            return RequestBody.create(media, body);
        }
    }

    /**
     * The body can be null, for example after it has been consumed.
     */
    public static ResponseBody extractBody(Response response) {
        //noinspection ConstantConditions
        return response.body();
    }
}
