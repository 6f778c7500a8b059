package app.telemetry;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Checks a link by fetching it: the check passes when the fetch succeeds.
 */
public final class HttpStringCheck implements StringCheck {
    public final ResponseFetcher fetcher;
    public final Map<String, String> headers;

    public HttpStringCheck(ResponseFetcher fetcher, Map<String, String> headers) {
        this.fetcher = fetcher;
        this.headers = headers;
    }

    @Override
    public boolean check(String value) {
        final AtomicReference<Result> outcome = new AtomicReference<>();
        fetcher.setListener(new ResponseFetcher.FetchCallback() {
            @Override
            public void onResult(Result result) {
                outcome.set(result);
            }

            @Override
            public void onProgress() {
            }
        });
        fetcher.fetch(value, headers, 1);
        return outcome.get() instanceof Result.Success;
    }
}
