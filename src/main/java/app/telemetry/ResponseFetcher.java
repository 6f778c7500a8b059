package app.telemetry;

import java.util.Map;

/**
 * Contract for sending a request to a URL with headers (the attempt counts the tries so far), plus
 * listener registration.
 */
public interface ResponseFetcher {

    void fetch(String url, Map<String, String> headers, int attempt);

    void setListener(FetchCallback callback);

    interface FetchCallback {
        void onResult(Result result);

        void onProgress();
    }
}
