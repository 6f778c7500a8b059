// Stand-in for the location SDK's server: a small HTTP server on 127.0.0.1 that serves
// GET /anon/gt-settings, POST /anon/gt and GET /anon/gt-postalcodes?geohash=... from the data
// its starter gives it. It refuses requests whose x-api-key or signature is wrong and signs its
// responses as ApiRequestCrypto checks them.
package app.location;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class GtLoopbackServer implements AutoCloseable {
    private final String apiKey;
    private final byte[] secret;
    private final Base64Coder coder = AndroidBase64Coder.instance;
    private final HttpServer server;
    private volatile String settingsJson = "{}";
    private final JsonArray postalCodes = new JsonArray();
    private final List<JsonObject> records = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Integer> hits = new ConcurrentHashMap<>();

    public GtLoopbackServer(String apiKey, byte[] secret) throws IOException {
        this.apiKey = apiKey;
        this.secret = secret;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The body served at anon/gt-settings. */
    public void setSettings(String json) {
        settingsJson = json;
    }

    /**
     * Adds postal-code entries: objects with gh (a geohash), cc and pc; anon/gt-postalcodes
     * serves those whose gh starts with the geohash asked for.
     */
    public void addPostalCodes(JsonArray entries) {
        synchronized (postalCodes) {
            postalCodes.addAll(entries);
        }
    }

    /** The records received at anon/gt, in order. */
    public List<JsonObject> records() {
        synchronized (records) {
            return new ArrayList<>(records);
        }
    }

    /** How many signed requests reached the path, e.g. "anon/gt-settings". */
    public int hits(String path) {
        Integer count = hits.get(path);
        return count == null ? 0 : count;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath().replaceFirst("^/", "");
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String payload = "POST".equals(method) ? body : "{}";
            String signature = checkSignature(exchange, method, path, payload);
            if (!apiKey.equals(exchange.getRequestHeaders().getFirst("x-api-key")) || signature == null) {
                send(exchange, 401, "{}", null);
                return;
            }
            hits.merge(path, 1, Integer::sum);
            if ("GET".equals(method) && path.equals("anon/gt-settings")) {
                send(exchange, 200, settingsJson, signature);
            } else if ("POST".equals(method) && path.equals("anon/gt")) {
                records.add(JsonParser.parseString(body).getAsJsonObject());
                send(exchange, 200, "{}", signature);
            } else if ("GET".equals(method) && path.equals("anon/gt-postalcodes")) {
                send(exchange, 200, postalCodesFor(query(exchange, "geohash")).toString(), signature);
            } else {
                send(exchange, 404, "{}", null);
            }
        } finally {
            exchange.close();
        }
    }

    /** The request's signature when it is the one its headers and content call for, else null. */
    private String checkSignature(HttpExchange exchange, String method, String path, String payload) {
        String authorization = exchange.getRequestHeaders().getFirst(ApiRequestCrypto.AUTH_HEADER);
        String timestamp = exchange.getRequestHeaders().getFirst(ApiRequestCrypto.TIMESTAMP_HEADER);
        String contentType = exchange.getRequestHeaders().getFirst("content-type");
        if (authorization == null || timestamp == null || contentType == null) {
            return null;
        }
        String text = ApiRequestCrypto.requestText(method, path, ApiRequestCrypto.md5(coder, payload),
                contentType.split(";")[0].trim(), Long.parseLong(timestamp));
        String signature = ApiRequestCrypto.sign(coder, secret, text);
        String expected = ApiRequestCrypto.AUTH_SCHEME + " " + ApiRequestCrypto.keyId(coder, secret) + ":" + signature;
        return expected.equals(authorization) ? signature : null;
    }

    private JsonArray postalCodesFor(String geohash) {
        JsonArray served = new JsonArray();
        synchronized (postalCodes) {
            for (JsonElement entry : postalCodes) {
                String gh = entry.getAsJsonObject().get("gh").getAsString();
                if (geohash != null && gh.startsWith(geohash)) {
                    served.add(entry);
                }
            }
        }
        return served;
    }

    private static String query(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getRawQuery();
        if (query == null) {
            return null;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private void send(HttpExchange exchange, int status, String body, String requestSignature) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("content-type", "application/json");
        if (requestSignature != null) {
            long now = System.currentTimeMillis();
            String signature = ApiRequestCrypto.sign(coder, secret,
                    ApiRequestCrypto.responseText(requestSignature, ApiRequestCrypto.md5(coder, body), now));
            exchange.getResponseHeaders().set(ApiRequestCrypto.AUTH_HEADER,
                    ApiRequestCrypto.AUTH_SCHEME + " " + ApiRequestCrypto.keyId(coder, secret) + ":" + signature);
            exchange.getResponseHeaders().set(ApiRequestCrypto.TIMESTAMP_HEADER, Long.toString(now));
        }
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
