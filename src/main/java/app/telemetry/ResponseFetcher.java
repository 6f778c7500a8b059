package app.telemetry;

import java.util.Map;

/**
 * Contract for sending a request to a URL with headers and a timeout, plus listener registration.
 */
public interface ResponseFetcher {

    void send(String url, Map<String, String> headers, int timeout);

    void addListener(FetchCallback callback);

    interface FetchCallback {
        void onResult(Result result);

        void onDone();
    }
}
