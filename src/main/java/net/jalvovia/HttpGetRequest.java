/*
 * Performs one blocking HTTPS GET request. The query map is encoded onto the URL, the headers
 * collected through addHeader are added to the connection, and the status code and UTF-8 body come
 * back as an HttpResponse. Headers are read only when execute builds the connection, so addHeader
 * calls must come before it.
 */
package net.jalvovia;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import logging.Logger;
import threading.ThreadChecks;

public class HttpGetRequest {

    private final String url;
    /**
     * The map is used as given and read again on every execute.
     */
    private final Map<String, String> queryParams;
    private final Map<String, String> headers;

    public HttpGetRequest(String url, Map<String, String> queryParams) {
        this.url = url;
        this.queryParams = queryParams;
        this.headers = new HashMap<>();
    }

    /**
     * Values are URL-encoded as UTF-8 and a null value becomes an empty string. Keys are not
     * encoded. An empty map gives an empty string.
     */
    private String buildQuery(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder queryBuilder = new StringBuilder();
        Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
        if (!iterator.hasNext()) {
            return "";
        }
        // The first pair is written without a leading '&'. For example, {a=1, b=x y} gives
        // a=1&b=x+y, in the map's iteration order.
        Map.Entry<String, String> first = iterator.next();
        queryBuilder.append(first.getKey())
                .append("=")
                .append(first.getValue()==null ? "" : URLEncoder.encode(first.getValue(), "UTF-8"));
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            queryBuilder.append("&")
                    .append(entry.getKey())
                    .append("=")
                    .append(entry.getValue()==null ? "" : URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return queryBuilder.toString();
    }

    private String appendQuery(String url, Map<String, String> queryParams) throws UnsupportedEncodingException {
        String query = buildQuery(queryParams);
        if (query.isEmpty()) {
            return url;
        }
        if (url.contains("?")) {
            if(!url.endsWith("&")) {
                query = "&" + query;
            }
        } else {
            query = "?" + query;
        }
        return url + query;
    }

    private String readStream(InputStream inputStream) throws IOException {
        Reader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        // Reads up to 8192 chars at a time until read returns -1 at end of stream.
        char[] buffer = new char[8192];
        int bytesRead;
        StringBuilder builder = new StringBuilder();

        bytesRead = reader.read(buffer);
        while (bytesRead != -1) {
            builder.append(buffer, 0, bytesRead);
            bytesRead = reader.read(buffer);
        }
        return builder.toString();
    }

    public HttpResponse execute() throws IOException {
        ThreadChecks.checkBackgroundThread();
        InputStream inputStream = null;
        String data = null;
        int status;
        HttpsURLConnection client = null;
        try {
            String urlWithParams = appendQuery(url, queryParams);
            Logger.getLogger()
                    .i("GET Request URL: " + urlWithParams);
            URL urlObject = new URL(urlWithParams);
            // The cast limits this to https URLs, because an http URL opens a connection that is
            // not an HttpsURLConnection and fails with ClassCastException.
            client = (HttpsURLConnection) urlObject.openConnection();
            // Connect and read each time out after 10000 ms, and a timeout surfaces as an
            // IOException.
            client.setReadTimeout(10000);
            client.setConnectTimeout(10000);
            client.setRequestMethod("GET");
            for (Map.Entry<String, String> header : headers.entrySet()) {
                client.addRequestProperty(header.getKey(), header.getValue());
            }
            client.connect();
            status = client.getResponseCode();
            // For a status of 400 or more, getInputStream throws an IOException, so execute throws
            // instead of returning that status.
            inputStream = client.getInputStream();
            if (inputStream != null) {
                data = readStream(inputStream);
            }
        } finally {
            // Closing the stream and disconnecting in finally frees the connection whether or not
            // reading succeeded.
            if (inputStream != null) {
                inputStream.close();
            }
            if (client != null) {
                client.disconnect();
            }
        }
        return new HttpResponse(status, data);
    }

    public HttpGetRequest addHeader(String name, String value) {
        // A repeated name overwrites the earlier value because headers is a HashMap. Returning
        // this allows chained calls.
        headers.put(name, value);
        return this;
    }
}
