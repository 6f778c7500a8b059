/*
 * Performs an HTTP or HTTPS GET with caller-supplied headers and reports the outcome to the
 * listener as a Result. A response other than 304 yields Success holding the whole body, and 304
 * yields Loading without reading it. Socket, timeout, SSL and connect failures are retried by
 * calling fetch again with attempt plus one until attempt reaches 3, which yields Idle; an unknown
 * host yields Idle at once, and any other exception yields UnknownError with an empty message.
 */
package app.telemetry;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.NoRouteToHostException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;

public final class HttpFetcher implements ResponseFetcher {
    /**
     * Null means results and progress are dropped; it is read anew at each report, so setListener
     * may change it between fetches.
     */
    public ResponseFetcher.FetchCallback listener;
    public final ThreadTracker threadTracker;

    public HttpFetcher(ThreadTracker threadTracker) {
        this.threadTracker = threadTracker;
    }

    @Override
    public final void setListener(ResponseFetcher.FetchCallback fetchCallback) {
        this.listener = fetchCallback;
    }

    @Override
    public final void fetch(final String url, final Map<String, String> headers, final int attempt) {
        try {
            try {
                // Each call, including each retry, tags the current thread and untags it in its
                // own finally block, so nested retries tag and untag in matching pairs.
                this.threadTracker.tagThread(Thread.currentThread());
                HttpURLConnection connection = openConnection(url, headers);
                // Any status other than 304 is read as a body; for 4xx codes getInputStream
                // throws, which the catch below reports as UnknownError.
                if (connection.getResponseCode() != 304) {
                    ByteArrayOutputStream readResponse = readResponse(connection);
                    ResponseFetcher.FetchCallback fetchCallback2 = this.listener;
                    if (fetchCallback2 != null) {
                        fetchCallback2.onResult(new Result.Success(readResponse.toByteArray()));
                    }
                    return;
                }
                ResponseFetcher.FetchCallback fetchCallback = this.listener;
                if (fetchCallback != null) {
                    fetchCallback.onResult(Result.Loading.INSTANCE);
                }
            } catch (Exception e) {
                if (!(e instanceof SocketException ? true : e instanceof SocketTimeoutException ? true : e instanceof SSLException ? true : e instanceof ConnectException)) {
                    if ((e instanceof UnknownHostException) || (e instanceof NoRouteToHostException)) {
                        ResponseFetcher.FetchCallback fetchCallback3 = this.listener;
                        if (fetchCallback3 != null) {
                            fetchCallback3.onResult(Result.Idle.INSTANCE);
                        }
                    } else {
                        ResponseFetcher.FetchCallback fetchCallback4 = this.listener;
                        if (fetchCallback4 != null) {
                            fetchCallback4.onResult(new Result.UnknownError(e, ""));
                        }
                    }
                } else if (attempt == 3) {
                    ResponseFetcher.FetchCallback fetchCallback5 = this.listener;
                    if (fetchCallback5 != null) {
                        fetchCallback5.onResult(Result.Idle.INSTANCE);
                    }
                } else {
                    // Transient network errors are retried until the third attempt.
                    fetch(url, headers, attempt + 1);
                }
            }
        } finally {
            this.threadTracker.untagThread(Thread.currentThread());
        }
    }

    /**
     * Copies the whole body into memory in reads of up to 1024 bytes, calling onProgress after
     * every read including the final one that returns -1. The stream is closed through
     * closeFinally on both paths, with a close failure suppressed into the original exception when
     * one is thrown; the connection is disconnected only after a complete read.
     */
    public final ByteArrayOutputStream readResponse(HttpURLConnection httpURLConnection) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        BufferedInputStream bufferedInputStream = new BufferedInputStream(httpURLConnection.getInputStream());
        try {
            bufferedInputStream.available();
            byte[] buffer = new byte[1024];
            int read = 0;
            do {
                read = bufferedInputStream.read(buffer);
                if (read > 0) {
                    byteArrayOutputStream.write(buffer, 0, read);
                }
                ResponseFetcher.FetchCallback fetchCallback = this.listener;
                if (fetchCallback != null) {
                    byteArrayOutputStream.size();
                    fetchCallback.onProgress();
                }
            } while (read != -1);
            kotlin.Unit unit = kotlin.Unit.INSTANCE;
        } catch (Throwable th) {
            try {
                throw th;
            } finally {
                kotlin.io.CloseableKt.closeFinally(bufferedInputStream, th);
            }
        }
        kotlin.io.CloseableKt.closeFinally(bufferedInputStream, null);
        httpURLConnection.disconnect();
        return byteArrayOutputStream;
    }

    /**
     * Opens and connects a GET request with 60-second connect and read timeouts, setting each
     * header entry as a request property. A URL starting with https in any letter case is cast to
     * HttpsURLConnection, otherwise to HttpURLConnection; a malformed URL throws here and fetch
     * reports it as UnknownError.
     */
    public final HttpURLConnection openConnection(String url, Map<String, String> headers) throws IOException {
        URLConnection urlConnection = new URL(url).openConnection();
        HttpURLConnection httpsURLConnection = kotlin.text.StringsKt.startsWith(url, "https", true) ? (HttpsURLConnection) urlConnection : (HttpURLConnection) urlConnection;
        httpsURLConnection.setRequestMethod("GET");
        httpsURLConnection.setConnectTimeout(60000);
        httpsURLConnection.setReadTimeout(60000);
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            httpsURLConnection.setRequestProperty(entry.getKey(), entry.getValue());
        }
        httpsURLConnection.connect();
        return httpsURLConnection;
    }
}
